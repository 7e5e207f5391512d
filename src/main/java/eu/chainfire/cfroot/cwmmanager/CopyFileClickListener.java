/*
 * Dialog button handler that, when pressed, hands the source and destination paths it was built
 * with to a new CopyFileTask, started on the owning activity's handler.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class CopyFileClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	private final String source;
	private final String destination;

	CopyFileClickListener(final SelectFileActivity activity, final String source, final String destination)
	{
		super();

		this.activity = activity;
		this.source = source;
		this.destination = destination;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		// A fresh task is built on every click, so pressing again starts a second copy instead of
		// reusing the first task.
		final CopyFileTask copyFileTask = new CopyFileTask(activity);
		copyFileTask.start(activity.handler, source, destination);
	}
}
