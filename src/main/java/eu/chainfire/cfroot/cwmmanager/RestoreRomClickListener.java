/*
 * Restores a backup from recovery: the checkbox states choose which parts to skip, the result
 * becomes a restore_rom command, and runInRecovery writes the mounter and extendedcommand files
 * and reboots into recovery.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class RestoreRomClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	private final boolean[] checked;
	private final String romName;

	RestoreRomClickListener(final SelectFileActivity activity, final boolean[] checked, final String romName)
	{
		super();

		this.activity = activity;
		this.checked = checked;
		this.romName = romName;
	}

	private static String escapeSingleQuoted(final String value)
	{
		return value.replace("'", "'\\''");
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		final String emmcPath = DeviceUtils.toEmmcPath(romName);
		String options = ", \"nosd-ext\"";

		// Each unchecked box prepends its skip option, working from index 3 down, so the final
		// order is noboot, nosystem, nodata, nocache, nosd-ext, with nosd-ext always present;
		// checked needs at least four entries. With {true, false, true, false} the result is ,
		// "nosystem", "nocache", "nosd-ext".
		if (!checked[3]) options = ", \"nocache\"" + options;
		if (!checked[2]) options = ", \"nodata\"" + options;
		if (!checked[1]) options = ", \"nosystem\"" + options;
		if (!checked[0]) options = ", \"noboot\"" + options;

		runInRecovery(romName, "restore_rom(\"" + emmcPath + "\"" + options + ");");
	}

	/**
	 * Writes the mounter, which makes the card holding path reachable as /emmc in recovery, and
	 * an extendedcommand that runs it and then the recovery command; then reboots into recovery.
	 */
	static void runInRecovery(final String path, final String command)
	{
		// Here /emmc is replaced by a symlink to /data/media, and efs, system and data are mounted
		// too.
		if (DeviceUtils.isGt9300()) {
			RootShell.run("echo '#!/sbin/busybox sh' > /cache/recovery/mounter",
					"echo '/sbin/busybox umount /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/busybox umount /sdcard' >> /cache/recovery/mounter",
					"echo '/sbin/busybox mount /efs' >> /cache/recovery/mounter",
					"echo '/sbin/busybox mount /system' >> /cache/recovery/mounter",
					"echo '/sbin/busybox mount /data' >> /cache/recovery/mounter",
					"echo '/sbin/busybox rm /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/busybox ln -s /data/media /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/busybox mount /sdcard' >> /cache/recovery/mounter",
					"echo '/sbin/busybox rm /cache/recovery/mounter' >> /cache/recovery/mounter",
					"chmod 777 /cache/recovery/mounter",
					"echo 'run_program(\"/cache/recovery/mounter\");' > /cache/recovery/extendedcommand",
					"echo '" + escapeSingleQuoted(command) + "' >> /cache/recovery/extendedcommand",
					"reboot recovery"
			);
		} else {
			// Here the mounter only mounts the partition that DeviceUtils.getSdPartition returns
			// for path at /emmc and then deletes itself; the command is escaped so a single quote
			// in it survives the single-quoted echo.
			RootShell.run("echo '#!/sbin/ext/busybox sh' > /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount " + escapeSingleQuoted(DeviceUtils.getSdPartition(path)) + " /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox rm /cache/recovery/mounter' >> /cache/recovery/mounter",
					"chmod 777 /cache/recovery/mounter",
					"echo 'run_program(\"/cache/recovery/mounter\");' > /cache/recovery/extendedcommand",
					"echo '" + escapeSingleQuoted(command) + "' >> /cache/recovery/extendedcommand",
					"reboot recovery"
			);
		}
	}
}
