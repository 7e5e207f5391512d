package eu.chainfire.cfroot.cwmmanager;

final class FileEntry
{
	final FirmwareFlashTask activity;

	public String path;
	public String fileName;

	public int sizeBytes;
	public int startSector;
	public int lengthBytes;
	public int lengthSectors;

	public FileEntry(final FirmwareFlashTask activity, final String path, final String fileName, final int sizeBytes, final int lengthBytes)
	{
		super();

		this.activity = activity;
		this.path = null;
		this.fileName = null;
		this.sizeBytes = 0;
		this.startSector = 0;
		this.lengthBytes = 0;
		this.lengthSectors = 0;

		this.path = path;
		this.fileName = fileName;
		this.sizeBytes = sizeBytes;
		// Counts whole 512-byte sectors in sizeBytes, rounded down; 1000 bytes gives 1.
		this.startSector = this.sizeBytes / 512;
		this.lengthBytes = lengthBytes;
		// Rounds up so a partial sector still counts. 1000 bytes is 1 full sector with 488 bytes
		// left over, giving 2.
		this.lengthSectors = this.lengthBytes / 512;
		if ((this.lengthBytes - (this.lengthSectors * 512)) > 0) this.lengthSectors++;
	}
}
