/*
 * Runs a root shell cat from source to destination on AsyncTask's worker thread. The progress
 * dialog is opened in onPreExecute and dismissed in onPostExecute, just before the file listing
 * activity finishes. Call start once only, because an AsyncTask can execute only one time.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Writes a file onto another, such as a kernel image onto the kernel partition, as root behind a
 * non-cancelable progress dialog, then closes the listing.
 */
final class CopyFileTask extends AsyncTask
{
	final SelectFileActivity activity;

	private String source;
	private String destination;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;

	CopyFileTask(final SelectFileActivity activity)
	{
		super();

		this.activity = activity;
	}

	/**
	 * The fields are set before execute because doInBackground reads them on the worker thread.
	 */
	public final void start(final Handler handler, final String source, final String destination)
	{
		this.handler = handler;
		this.source = source;
		this.destination = destination;

		execute(new Integer[0]);
	}

	@Override
	protected final Object doInBackground(final Object... params)
	{
		// Both paths pass through DeleteBackupTask.shellQuote before they are joined into the
		// command line that su runs.
		RootShell.run("cat " + DeleteBackupTask.shellQuote(source) + " > " + DeleteBackupTask.shellQuote(destination));
		return 0;
	}

	@Override
	protected final void onPostExecute(final Object param)
	{
		// progressDialog is non-null here because AsyncTask always runs onPreExecute, which
		// creates it, before the background work starts.
		progressDialog.dismiss();
		activity.finish();
	}

	@Override
	protected final void onPreExecute()
	{
		progressDialog = new ProgressDialog(activity.context);
		progressDialog.setTitle("Flash kernel");
		progressDialog.setMessage("Flashing ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
