/*
 * Turns the row picked in the flash-mode dialog into a createFlashScript call on the shared task:
 * row 0 passes (false, false), row 1 (true, true), row 2 (true, false); any other index does
 * nothing.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class FlashModeClickListener implements DialogInterface.OnClickListener
{
	final FlashFirmwareClickListener parent;

	FlashModeClickListener(final FlashFirmwareClickListener parent)
	{
		super();

		this.parent = parent;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		if(which == 0)
		{
			parent.task.createFlashScript(false, false);
		}
		else if(which == 1)
		{
			parent.task.createFlashScript(true, true);
		}
		else if(which == 2)
		{
			parent.task.createFlashScript(true, false);
		}
	}
}
