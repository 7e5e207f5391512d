/*
 * Handles a click on a folder row. The browsing modes reopen SelectFileActivity on that folder in
 * the same mode, while restore and delete ask the activity to confirm. In any other mode the click
 * does nothing.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;

final class FolderActionClickListener implements Preference.OnPreferenceClickListener
{
	final SelectFileActivity activity;

	/**
	 * path is the folder that is browsed or acted on; name is passed only to the confirm dialogs.
	 */
	private final String path;
	private final String name;


	FolderActionClickListener(final SelectFileActivity activity, final String path, final String name)
	{
		super();

		this.activity = activity;
		this.path = path;
		this.name = name;
	}

	public final boolean onPreferenceClick(final Preference preference)
	{
		// In the browsing modes this activity is reopened on the chosen path instead of acting on
		// it.
		if (activity.updateMode || activity.kernelMode || activity.apkMode)
		{
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
			// If several modes are set, the last putExtra wins, so apk beats kernel and kernel
			// beats update.
			if (activity.updateMode) intent.putExtra("action", "update");
			if (activity.kernelMode) intent.putExtra("action", "kernel");
			if (activity.apkMode) intent.putExtra("action", "apk");
			// The clicked folder becomes the next listing's path, so browsing goes one level
			// deeper per click.
			intent.putExtra("path", path);
			activity.startActivity(intent);

			// Finishing keeps the old listing off the back stack.
			activity.finish();
		}
		else if (activity.restoreMode)
		{
			activity.confirmRestore(path, name);
		}
		else if (activity.deleteMode)
		{
			activity.confirmDelete(path, name);
		}
		// Every branch returns false, which leaves the click unconsumed.
		return false;
	}
}
