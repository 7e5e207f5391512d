/*
 * Sorts the files of a firmware package into one list per known image type by file name, each
 * entry tied to the shared FirmwareFlashTask. All lists start empty and only grow through addFile,
 * so a caller can read any list without a null check, and a type that never appeared is simply
 * empty.
 */
package eu.chainfire.cfroot.cwmmanager;

import java.util.ArrayList;

final class FileCategories
{
	final FirmwareFlashTask task;

	public ArrayList<FileEntry> pitFiles;
	public ArrayList<FileEntry> efsFiles;
	public ArrayList<FileEntry> bootFiles;
	public ArrayList<FileEntry> sblFiles;
	public ArrayList<FileEntry> paramFiles;
	public ArrayList<FileEntry> zimageFiles;
	public ArrayList<FileEntry> cacheFiles;
	public ArrayList<FileEntry> modemFiles;
	public ArrayList<FileEntry> factoryFsFiles;
	public ArrayList<FileEntry> dataFiles;
	public ArrayList<FileEntry> hiddenFiles;

	FileCategories(final FirmwareFlashTask task)
	{
		super();

		this.task = task;

		pitFiles = new ArrayList<FileEntry>();
		efsFiles = new ArrayList<FileEntry>();
		bootFiles = new ArrayList<FileEntry>();
		sblFiles = new ArrayList<FileEntry>();
		paramFiles = new ArrayList<FileEntry>();
		zimageFiles = new ArrayList<FileEntry>();
		cacheFiles = new ArrayList<FileEntry>();
		modemFiles = new ArrayList<FileEntry>();
		factoryFsFiles = new ArrayList<FileEntry>();
		dataFiles = new ArrayList<FileEntry>();
		hiddenFiles = new ArrayList<FileEntry>();
	}

	/**
	 * Matches on the lowercased name: any name ending in .pit, otherwise an exact name such as
	 * "zimage", so "zImage" and "MODEM.BIN" match but "modem.bin.md5" does not. The checks run top
	 * to bottom and stop at the first hit, so a name lands in at most one list. A repeated name is
	 * appended again, not replaced. When no rule matches, nothing is added and false is returned,
	 * letting the caller tell unknown files apart.
	 */
	public final boolean addFile(final String basePath, final String fileName, final int offsetBytes, final int lengthBytes)
	{
		boolean known = false;
		if (fileName.toLowerCase().endsWith(".pit"))
		{
			// offsetBytes and lengthBytes pass through unchanged; FileEntry derives the sector
			// figures from them.
			pitFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("efs.img"))
		{
			efsFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("boot.bin"))
		{
			bootFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("sbl.bin"))
		{
			sblFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("param.lfs"))
		{
			paramFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("zimage"))
		{
			zimageFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("cache.img"))
		{
			cacheFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("modem.bin"))
		{
			modemFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("factoryfs.img"))
		{
			factoryFsFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("data.img"))
		{
			dataFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		else if (fileName.toLowerCase().equals("hidden.img"))
		{
			hiddenFiles.add(new FileEntry(task, basePath, fileName, offsetBytes, lengthBytes));
			known = true;
		}
		return known;
	}
}
