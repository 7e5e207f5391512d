/*
 * Dialog button handler whose only effect is to finish the owning SelectFileActivity, closing the
 * screen.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	FinishClickListener(final SelectFileActivity activity)
	{
		super();

		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		activity.finish();
	}
}
