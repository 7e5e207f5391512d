/*
 * One image in a firmware package, with its byte offset and length and the same figures in
 * 512-byte sectors.
 */
package eu.chainfire.cfroot.cwmmanager;

final class FileEntry
{
	final FirmwareFlashTask task;

	public String path;
	public String fileName;

	public int offsetBytes;
	public int startSector;
	public int lengthBytes;
	public int lengthSectors;

	public FileEntry(final FirmwareFlashTask task, final String path, final String fileName, final int offsetBytes, final int lengthBytes)
	{
		super();

		this.task = task;
		this.path = path;
		this.fileName = fileName;
		this.offsetBytes = offsetBytes;
		// Counts whole 512-byte sectors in offsetBytes, rounded down; 1000 bytes gives 1.
		this.startSector = this.offsetBytes / 512;
		this.lengthBytes = lengthBytes;
		this.lengthSectors = this.lengthBytes / 512;
		// Rounds the length up so a partial sector still counts: 1000 bytes gives 1 sector with
		// 488 bytes left over, so 2 sectors; 1024 gives exactly 2.
		if ((this.lengthBytes - (this.lengthSectors * 512)) > 0) this.lengthSectors++;
	}
}
