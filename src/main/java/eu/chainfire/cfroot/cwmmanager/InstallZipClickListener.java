/*
 * Queues a zip install for recovery and reboots into it. Through a root shell it writes a mounter
 * script and an extendedcommand file under /cache/recovery; extendedcommand first runs the mounter
 * and then install_zip on the zip's internal path, and the last command reboots into recovery.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class InstallZipClickListener implements DialogInterface.OnClickListener
{
	final SelectFileActivity activity;

	private final String zipPath;

	InstallZipClickListener(final SelectFileActivity activity, final String zipPath)
	{
		super();

		this.activity = activity;
		this.zipPath = zipPath;
	}

	/**
	 * Escapes value for use inside a single-quoted echo argument: each ' becomes '\'', so
	 * my'rom.zip becomes my'\''rom.zip and the shell writes back my'rom.zip.
	 */
	private static String escapeSingleQuoted(final String value)
	{
		return value.replace("'", "'\\''");
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		final String internalPath = escapeSingleQuoted(DeviceUtils.toInternalPath(zipPath));
		// The branches differ in the busybox location and in how /emmc is set up: here /emmc is
		// unmounted, removed and replaced by a symlink to /data/media, while the other branch
		// mounts /emmc directly.
		if (DeviceUtils.isGt9300()) {
			// Only the first echo truncates with >; the others append, and the script's last line
			// removes the script itself.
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
					"echo 'install_zip(\"" + internalPath + "\");' >> /cache/recovery/extendedcommand",
					"reboot recovery"
			);
		} else {
			RootShell.run("echo '#!/sbin/ext/busybox sh' > /cache/recovery/mounter",
					"echo '/sbin/ext/busybox umount /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox umount /sdcard' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount /efs' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount /system' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount /data' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount /emmc' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox mount /sdcard' >> /cache/recovery/mounter",
					"echo '/sbin/ext/busybox rm /cache/recovery/mounter' >> /cache/recovery/mounter",
					"chmod 777 /cache/recovery/mounter",
					"echo 'run_program(\"/cache/recovery/mounter\");' > /cache/recovery/extendedcommand",
					"echo 'install_zip(\"" + internalPath + "\");' >> /cache/recovery/extendedcommand",
					"reboot recovery"
			);
		}
	}
}
