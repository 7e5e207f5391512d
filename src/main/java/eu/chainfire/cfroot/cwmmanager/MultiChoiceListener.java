/*
 * Records each tick in a multi-choice dialog by writing the new state into the caller's boolean
 * array at the row index, so whoever holds the array reads the latest choices.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final SelectFileActivity activity;

	private final boolean[] checked;

	MultiChoiceListener(final SelectFileActivity activity, final boolean[] checked)
	{
		super();

		this.activity = activity;
		this.checked = checked;
	}

	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
	{
		checked[which] = isChecked;
	}
}
