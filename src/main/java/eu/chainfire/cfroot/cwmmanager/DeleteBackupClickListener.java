/*
 * Dialog button handler that deletes one backup: each click builds a new DeleteBackupTask for the
 * owning activity and starts it on the activity's handler with the stored backup path.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class DeleteBackupClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	private final String backupPath;

	DeleteBackupClickListener(final SelectFileActivity activity, final String backupPath)
	{
		super();

		this.activity = activity;
		this.backupPath = backupPath;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		final DeleteBackupTask deleteBackupTask = new DeleteBackupTask(activity);
		deleteBackupTask.start(activity.handler, backupPath);
	}
}
