/*
 * A plain holder that FirmwareFlashTask creates for each firmware part. All fields are public and
 * mutable, and none of them is checked.
 */
package eu.chainfire.cfroot.cwmmanager;

import java.util.List;

/**
 * One firmware part to flash: the files that could be its source, the one selected, and how it is
 * flashed.
 */
final class FileListState
{
	final FirmwareFlashTask task;

	/**
	 * Starts as null, which means no candidate has been chosen yet.
	 */
	public FileEntry selected = null;
	/**
	 * The list is stored as passed, not copied, so later changes the caller makes to it show up
	 * here.
	 */
	public List<FileEntry> candidates;
	public String name;
	public String targetPath;
	public boolean clearFirst;
	public boolean rootAfter;
	public boolean optional;
	public boolean useSimg;

	/**
	 * Arguments are stored in order. The four booleans are positional, so swapping two of them
	 * still compiles.
	 */
	FileListState(final FirmwareFlashTask task, final List<FileEntry> candidates, final String name, final String targetPath, final boolean clearFirst, final boolean rootAfter, final boolean optional, final boolean useSimg)
	{
		super();

		this.task = task;
		this.candidates = candidates;
		this.name = name;
		this.targetPath = targetPath;
		this.clearFirst = clearFirst;
		this.rootAfter = rootAfter;
		this.optional = optional;
		this.useSimg = useSimg;
	}
}
