/*
 * Turns the name typed into the Backup preference into a recovery backup command, then reboots
 * into recovery to run it.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class BackupNameChangeListener implements Preference.OnPreferenceChangeListener {
    final MainActivity activity;

    BackupNameChangeListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Tells recovery to back up into the internal SD's backup folder, where Restore lists it, and
     * reboots into recovery. An empty name is refused and nothing runs.
     */
    public final boolean onPreferenceChange(Preference preference, Object newValue){
      if (newValue.equals("")) return false;
      // When DeviceUtils.isGt9300 is true the internal SD is reached under /mnt/sdcard, otherwise
      // under /sdcard. toEmmcPath then rewrites the path for recovery, so the name "it's mine"
      // ends up as /emmc/clockworkmod/backup/it's mine.
      String backupPath = (DeviceUtils.isGt9300() ? "/mnt/sdcard" : "/sdcard") + "/clockworkmod/backup/" + newValue;
      RestoreRomClickListener.runInRecovery(backupPath, "backup_rom(\"" + DeviceUtils.toEmmcPath(backupPath) + "\");");
      // Returning true lets the preference keep the new name.
      return true;
    }
}
