/*
 * Applies the storage picked in a two-row dialog: row 0 sets the intent's "path" extra to
 * /mnt/sdcard and any other row sets it to /mnt/extSdCard, then the intent is started and the
 * current activity is finished.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;
import android.content.Intent;

final class SdCardPickerClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	private final Intent intent;

	SdCardPickerClickListener(final SelectFileActivity activity, final Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		if (which == 0)
			intent.putExtra("path", "/mnt/sdcard");
		else
			intent.putExtra("path", "/mnt/extSdCard");

		activity.context.startActivity(intent);
		activity.finish();
	}
}
