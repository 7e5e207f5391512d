/*
 * A background thread does the directory reads and the sorting, then posts one runnable to the
 * handler. That way the activity's lists and preference screen change only on the handler's
 * thread. start must supply the handler, because run posts to it at the end.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads path and externalPath off the UI thread, then fills the activity's folders and files and
 * shows the listing. Restore and delete list the backup folders only; the browsing modes list the
 * subfolders and the files of the mode's kind. A folder that is missing or can't be read adds
 * nothing.
 */
final class FileScanner implements Runnable
{
	final SelectFileActivity activity;

	private Handler handler = null;

	FileScanner(final SelectFileActivity activity)
	{
		super();

		this.activity = activity;
	}

	public final void start(final Handler handler)
	{
		this.handler = handler;
		new Thread(this).start();
	}

	/**
	 * Kernel images are named zImage in any case, as FileCategories matches them.
	 */
	private boolean isWanted(final File file)
	{
		final String name = file.getName().toLowerCase();
		// The checks run in the order update, kernel, apk, and the first mode that is set decides.
		// With no browsing mode, no file is wanted and only folders are kept.
		if (activity.updateMode) return name.endsWith(".zip");
		if (activity.kernelMode) return name.equals("zimage");
		if (activity.apkMode) return name.endsWith(".apk");
		return false;
	}

	public final void run()
	{
		final ArrayList<File> folders = new ArrayList<File>();
		final ArrayList<File> files = new ArrayList<File>();
		// path is listed first, then externalPath, and both go into the same lists. A name present
		// in both folders therefore shows twice.
		for (String root : new String[] { activity.path, activity.externalPath })
		{
			final File[] children = (root == null) ? null : new File(root).listFiles();
			if (children == null) continue;
			for (File child : children)
			{
				// Directories are kept whatever their name; only plain files are filtered by kind.
				if (child.isDirectory()) folders.add(child);
				else if (child.isFile() && isWanted(child)) files.add(child);
			}
		}

		final Comparator<File> byName = new Comparator<File>() {
			public int compare(final File a, final File b)
			{
				// The comparison ignores case, so "b" sorts before "C", and zImage sorts among
				// names that start with z.
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(files, byName);

		handler.post(new Runnable() {
			public void run()
			{
				// addAll appends to whatever the lists already hold. The screen is rebuilt from
				// them only after both lists are filled.
				activity.folders.addAll(folders);
				activity.files.addAll(files);
				activity.setPreferenceScreen(activity.buildPreferenceScreen());
			}
		});
	}
}
