/*
 * Drives SelectFileActivity for each action (restore, delete, install APK, flash update, flash
 * kernel) from the main screen's rows or from hand-built intents with "action" and "path" extras.
 * Each test lays out files with dir and file, waits for the listing, clicks a row, answers the
 * dialog and then checks the outcome. Depending on the action, that outcome is the rows shown, the
 * command written to /cache/recovery/extendedcommand with the mounter and reboots files, the next
 * intent, or the written partition. The GT-I9300 cases first write build.prop through props so
 * that the device-specific mounter and card choice appear.
 */
package eu.chainfire.cfroot.cwmmanager;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SelectFileActivityTest extends PhoneBase {
    /**
     * Every expected recovery command begins with this line, so the mounter script runs before any
     * restore or install.
     */
    static final String MOUNTER = "run_program(\"/cache/recovery/mounter\");\n";

    @Test
    public void restoreListsBackupsOfBothCardsAndTellsRecoveryThePartsToSkip() throws Exception {
        dir("/cache/recovery");
        // 1572864 bytes is 1.5 × 1048576, which the listing shows as "1.5 MB".
        File internal = file("/sdcard/clockworkmod/backup/2012-01-01/system.img", new byte[1572864]).getParentFile();
        // 90,000,000 ms is 25 hours, shown as "1 days, 1 hours ago"; the age is taken from the
        // backup folder's time, not from the image file's.
        internal.setLastModified(System.currentTimeMillis() - 90000000L);
        dir("/sdcard/external_sd/clockworkmod/backup/old");
        SelectFileActivity activity = list(pref(main(), "Restore").getIntent());
        // Internal-card backups come before external ones, and each row is tagged Int.SD or
        // Ext.SD.
        assertEquals(Arrays.asList("2012-01-01: 1 days, 1 hours ago, 1.5 MB, Int.SD", "old: 0 days, 0 hours ago, 0.0 MB, Ext.SD"),
                rows(activity.getPreferenceScreen(), new ArrayList<>()));

        click(pref(activity, "old"));
        // The expected command names three parts to skip after items 1 and 3 are clicked, so this
        // pins down the dialog's starting selection together with the clicks.
        item(dialog(), 1);
        item(dialog(), 3);
        button(dialog(), BUTTON_POSITIVE);
        // The external backup is addressed as /emmc in recovery, and the mounter mounts mmcblk1p1
        // at /emmc.
        assertEquals(MOUNTER + "restore_rom(\"/emmc/clockworkmod/backup/old\", \"nosystem\", \"nocache\", \"nosd-ext\");\n",
                read("/cache/recovery/extendedcommand"));
        assertTrue(read("/cache/recovery/mounter").contains("mount /dev/block/mmcblk1p1 /emmc\n"));
        assertEquals("reboot recovery\n", reboots());
    }

    @Test
    public void deleteRemovesTheBackupAndListsAgain() throws Exception {
        // The backup folder holds a file, so deleting it only passes if the removal is recursive.
        file("/sdcard/clockworkmod/backup/gone/boot.img", new byte[10]);
        SelectFileActivity activity = list(pref(main(), "Delete").getIntent());
        click(pref(activity, "gone"));
        button(dialog(), BUTTON_POSITIVE);
        assertFalse(new File("/sdcard/clockworkmod/backup/gone").exists());
        assertTrue(activity.isFinishing());
        // The activity finishes and starts a fresh listing, which is now empty.
        assertEquals(Collections.emptyList(), rows(list(next(activity)).getPreferenceScreen(), new ArrayList<>()));
    }

    @Test
    public void installApkOpensFoldersAndHandsTheApkToTheInstaller() throws Exception {
        file("/sdcard/apps/tool.apk", new byte[10]);
        file("/sdcard/apps/notes.txt", new byte[10]);
        SelectFileActivity top = list(pref(main(), "Install APK").getIntent());
        // notes.txt is counted in "2 files" but, per the next listing, only the .apk appears as a
        // row.
        assertEquals(Arrays.asList("apps/: 0 folders, 2 files"), rows(top.getPreferenceScreen(), new ArrayList<>()));
        click(pref(top, "apps/"));

        SelectFileActivity apps = list(next(top));
        assertEquals(Arrays.asList("[Files]", "tool.apk: 0.0 MB", "[Folders]", "..: Parent folder"),
                rows(apps.getPreferenceScreen(), new ArrayList<>()));
        click(pref(apps, "tool.apk"));
        Intent install = next(apps);
        // The installer intent carries a file URI and the APK MIME type.
        assertEquals("file:///sdcard/apps/tool.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void flashUpdateTellsRecoveryToInstallTheZip() throws Exception {
        dir("/cache/recovery");
        file("/sdcard/update.zip", new byte[10]);
        SelectFileActivity activity = list(pref(main(), "Flash update").getIntent());
        click(pref(activity, "update.zip"));
        assertEquals("Flash update ?\nupdate.zip", message(dialog()));
        button(dialog(), BUTTON_POSITIVE);
        assertEquals(MOUNTER + "install_zip(\"/emmc/update.zip\");\n", read("/cache/recovery/extendedcommand"));
        assertEquals("reboot recovery\n", reboots());
    }

    @Test
    public void gt9300FlashUpdateRunsItsMounterBeforeTheZip() throws Exception {
        props("ro.product.model=GT-I9300\n");
        dir("/cache/recovery");
        file("/mnt/sdcard/zips/update.zip", new byte[10]);
        // The path under /mnt/sdcard is given directly, and its zip is addressed in recovery under
        // /emmc/zips.
        SelectFileActivity activity = list(new Intent().putExtra("action", "update").putExtra("path", "/mnt/sdcard/zips"));
        click(pref(activity, "update.zip"));
        button(dialog(), BUTTON_POSITIVE);
        assertEquals(MOUNTER + "install_zip(\"/emmc/zips/update.zip\");\n", read("/cache/recovery/extendedcommand"));
        // On this model the mounter links /data/media to /emmc instead of mounting a card
        // partition.
        assertTrue(read("/cache/recovery/mounter").contains("/sbin/busybox ln -s /data/media /emmc\n"));
    }

    /** A folder that can't be listed when the rows are built, here one removed since the scan. */
    @Test
    public void foldersThatCantBeListedShowAsEmpty() throws Exception {
        for (String action : new String[] { "apk", "restore" }) {
            File gone = dir("/sdcard/clockworkmod/backup/gone");
            SelectFileActivity activity = list(new Intent().putExtra("action", action)
                    .putExtra("path", action.equals("apk") ? "/sdcard/clockworkmod/backup" : null));
            delete(gone);
            // buildPreferenceScreen is called again after the folder is removed, so gone is still
            // in the scanned list but can't be listed.
            List<String> rows = rows(activity.buildPreferenceScreen(), new ArrayList<>());
            assertTrue(rows.get(rows.size() - 1).endsWith(action.equals("apk") ? "gone/: 0 folders, 0 files" : " 0.0 MB, Int.SD"));
        }
    }

    @Test
    public void flashKernelWritesTheImageToTheKernelPartition() throws Exception {
        file("/sdcard/zImage", "new kernel".getBytes());
        // The partition must already exist; CREATE_NEW makes the test fail if this machine has its
        // own file there.
        file("/dev/block/mmcblk0p5", new byte[0]);
        SelectFileActivity activity = list(pref(main(), "Flash kernel").getIntent());
        click(pref(activity, "zImage"));
        button(dialog(), BUTTON_POSITIVE);
        // The partition's content is replaced by the image's bytes.
        assertEquals("new kernel", read("/dev/block/mmcblk0p5"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gt9300BrowsingPicksTheCardFirstAndGoesUpWithDotDot() throws Exception {
        props("ro.product.model=GT-I9300\n");
        dir("/mnt/sdcard/apps");
        Intent apk = pref(main(), "Install APK").getIntent();
        SelectFileActivity picker = start(SelectFileActivity.class, apk);
        // On GT-I9300 the picker first asks which card to browse, before any listing.
        assertEquals(Arrays.asList("Internal SD", "External SD"), Arrays.asList(shadowOf(dialog()).getItems()));
        // Cancelling the card choice finishes the picker without a listing.
        button(dialog(), BUTTON_NEGATIVE);
        assertTrue(picker.isFinishing());

        picker = start(SelectFileActivity.class, apk);
        // Item 0, Internal SD, opens a listing of /mnt/sdcard.
        item(dialog(), 0);
        SelectFileActivity card = list(next(picker));
        assertEquals(Arrays.asList("apps/: 0 folders, 0 files"), rows(card.getPreferenceScreen(), new ArrayList<>()));
        click(pref(card, "apps/"));
        SelectFileActivity apps = list(next(card));
        click(pref(apps, ".."));
        // ".." starts a new listing whose path is the parent folder.
        assertEquals("/mnt/sdcard", next(apps).getStringExtra("path"));
    }

    static SelectFileActivity open(String action, String path) {
        // Does not wait for a scan, because the callers only read the fields the activity settles
        // at start.
        return start(SelectFileActivity.class, new Intent().putExtra("action", action).putExtra("path", path));
    }

    @Test
    public void rejectedPathsFallBackToTheDefaultFolders() {
        // A trailing slash and the /mnt/sdcard prefix are both rejected, so both card paths fall
        // back to their defaults.
        SelectFileActivity activity = open("restore", "/mnt/sdcard/clockworkmod/backup/");
        assertEquals("/sdcard/clockworkmod/backup", activity.path);
        assertEquals("/sdcard/external_sd/clockworkmod/backup", activity.externalPath);
        assertEquals("/sdcard", open("kernel", "/sdcard/external_sd/").path);
        assertEquals("/sdcard", open("apk", "/").path);
        assertEquals("/sdcard", open("update", null).path);
        // /sdcard itself is accepted, so pathInvalid stays false.
        assertEquals("/sdcard", open("delete", "/sdcard").path);
        assertFalse(open("delete", "/sdcard").pathInvalid);
        // An accepted subfolder is kept as given.
        assertEquals("/sdcard/apps", open("update", "/sdcard/apps").path);
    }
}
