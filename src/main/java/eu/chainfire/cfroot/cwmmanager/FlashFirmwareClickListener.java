/*
 * On click, opens a second dialog asking how to flash stock firmware; the chosen row index goes to
 * FlashModeClickListener, which maps it by position, so the three labels must stay in this order.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlashFirmwareClickListener implements DialogInterface.OnClickListener
{
	final FirmwareFlashTask task;

	FlashFirmwareClickListener(final FirmwareFlashTask task)
	{
		super();

		this.task = task;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		new AlertDialog.Builder(task.activity.context)
			.setTitle("Flash stock firmware")
			.setItems(new CharSequence[] {
				"Keep CF-Root kernel",
				"Pre-root system",
				"Flash normally"
			}, new FlashModeClickListener(this))
			.setNegativeButton("Cancel", null)
			.show();
	}
}
