package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class FileItemClickListener implements DialogInterface.OnClickListener
{
	final FirmwareFlashTask task;

	private final FileListState selection;

	FileItemClickListener(final FirmwareFlashTask task, final FileListState selection)
	{
		super();

		this.task = task;
		this.selection = selection;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		// The position indexes entries directly, so the dialog must list items in the same order
		// as candidates.
		selection.selected = selection.candidates.get(which);
		task.selectSourceFiles();
	}
}
