/*
 * Deletes a backup directory in the background through a root shell while a non-cancelable
 * progress dialog is shown, then reopens SelectFileActivity with action "delete" and closes the
 * current screen. start stores the handler and path and calls execute, so onPreExecute creates the
 * dialog before doInBackground runs and onPostExecute can dismiss it.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

final class DeleteBackupTask extends AsyncTask
{
	final SelectFileActivity activity;

	private String backupPath;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;

	DeleteBackupTask(final SelectFileActivity activity)
	{
		super();

		this.activity = activity;
	}

	public final void start(final Handler handler, final String backupPath)
	{
		this.handler = handler;
		this.backupPath = backupPath;

		execute(new Integer[0]);
	}

	@Override
	protected final Object doInBackground(final Object... params)
	{
		if (DeviceUtils.isGt9300())
		{
			final ArrayList<String> commands = new ArrayList<String>();
			// When DeviceUtils.isGt9300() is true, each entry of the directory gets its own rm and
			// then rmdir removes the directory; if the listing returns null, only the rmdir is
			// issued.
			File[] files = new File(backupPath).listFiles();
			if (files != null)
			{
				for (File file : files)
					commands.add("rm " + shellQuote(file.getAbsolutePath()));
			}
			commands.add("rmdir " + shellQuote(backupPath));
			String[] commandsArray = new String[commands.size()];
			for (int i = 0; i < commands.size(); i++)
				commandsArray[i] = commands.get(i);
			RootShell.run(commandsArray);
		}
		else
		{
			RootShell.run("busybox rm -rf " + shellQuote(backupPath));
		}
		return 0;
	}

	/**
	 * Wraps value in single quotes and turns each embedded quote into '\'', so it's becomes
	 * 'it'\''s', which the shell reads back as it's.
	 */
	static String shellQuote(final String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}

	@Override
	protected final void onPostExecute(final Object param)
	{
		progressDialog.dismiss();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
		intent.putExtra("action", "delete");
		activity.startActivity(intent);

		activity.finish();
	}

	@Override
	protected final void onPreExecute()
	{
		progressDialog = new ProgressDialog(activity.context);
		progressDialog.setTitle("Delete backup");
		progressDialog.setMessage("Deleting ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
