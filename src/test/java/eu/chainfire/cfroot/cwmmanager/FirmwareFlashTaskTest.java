/*
 * Robolectric tests that drive the stock firmware flow through MainActivity's dialogs using the
 * helpers inherited from PhoneBase. Each test builds a firmware folder and clicks through the
 * prompts. It then checks the generated flash script, the staged files under /cache/recovery and
 * the recorded reboot. The tar, scan and flashKernelAndSystem helpers hold the dialog order the
 * tests share.
 */
package eu.chainfire.cfroot.cwmmanager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;

public class FirmwareFlashTaskTest extends PhoneBase {
    /**
     * The folder as the tests create it. The flash script refers to the same files as
     * /sdcard/firmware, as the expected lines show.
     */
    static final String FW = "/sdcard/external_sd/firmware";

    /** A ustar archive of members of the given names and sizes, each padded to whole blocks. */
    static byte[] tar(String first, int firstSize, String second, int secondSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] member : new Object[][] { { first, firstSize }, { second, secondSize } }) {
            byte[] header = new byte[512];
            byte[] name = ((String) member[0]).getBytes();
            // The size goes into the size field at offset 124 as 11 octal digits; for example,
            // 20000 becomes 00000047040.
            byte[] size = String.format("%011o", (Integer) member[1]).getBytes();
            System.arraycopy(name, 0, header, 0, name.length);
            System.arraycopy(size, 0, header, 124, size.length);
            out.write(header, 0, 512);
            // The data is zero-filled and rounded up to whole 512-byte blocks. For example, 1000
            // gives (1000+511)/512*512 = 1024 bytes, and 20000 gives 20480.
            out.write(new byte[((Integer) member[1] + 511) / 512 * 512], 0, ((Integer) member[1] + 511) / 512 * 512);
        }
        // Two empty 512-byte blocks mark the end of a tar archive.
        out.write(new byte[1024], 0, 1024);
        return out.toByteArray();
    }

    /**
     * Clicks the firmware row and returns the message of the dialog it opens, which is either the
     * scan summary or an error.
     */
    static String scan(MainActivity activity) {
        click(pref(activity, "Flash stock firmware"));
        return message(dialog());
    }

    /** From the list of parts through the kernel and system question to the flash mode's item. */
    static void flashKernelAndSystem(MainActivity activity, int mode) {
        scan(activity);
        button(dialog(), BUTTON_POSITIVE);
        assertTrue(message(dialog()).contains("You are flashing both kernel and system parts"));
        button(dialog(), BUTTON_POSITIVE);
        // Going by what the tests check, item 0 leaves the kernel partition out of the script and
        // item 1 pre-roots.
        item(dialog(), mode);
    }

    @Test
    public void flashesThePartsOfTarsAndLooseFilesThroughRecovery() throws Exception {
        // Created so that the flow can write the mounter and extendedcommand files there.
        dir("/cache/recovery");
        file(FW + "/PDA.tar.md5", tar("factoryfs.img", 20000, "zImage", 1000));
        file(FW + "/zImage", new byte[600]);
        file(FW + "/modem.bin", new byte[1000]);
        file(FW + "/sbl.bin", new byte[10]);
        file(FW + "/GT-I9100.pit", new byte[10]);
        MainActivity activity = main();
        // Kernel, system and modem are listed to flash. The PIT and SBL files are listed as
        // skipped, and each gets its own warning below.
        assertTrue(scan(activity).endsWith("flashed: \n\nkernel\nsystem\nmodem (radio)\n\n"
                + "These parts will be skipped: \n\nPIT\nSBL (bootloader)\n"));
        button(dialog(), BUTTON_POSITIVE);
        assertTrue(message(dialog()).contains("A PIT file was found"));
        button(dialog(), BUTTON_POSITIVE);
        assertTrue(message(dialog()).contains("Bootloader files have been found"));
        button(dialog(), BUTTON_POSITIVE);
        assertEquals("Select source file for:\nkernel", shadowOf(dialog()).getTitle());
        // Two sources hold a kernel, the zImage member of PDA.tar.md5 and the loose zImage, so the
        // user is asked which to use. Item 0 picks the tar.
        assertEquals(Arrays.asList("PDA.tar.md5", "zImage"), Arrays.asList(shadowOf(dialog()).getItems()));
        item(dialog(), 0);
        button(dialog(), BUTTON_POSITIVE);
        // As in flashKernelAndSystem, the positive button answers the kernel-and-system question
        // and item 2 picks a flash mode. With this mode the script has no rooting step.
        item(dialog(), 2);

        String script = read(FW + "/flash");
        // factoryfs.img's data starts right after its 512-byte header, so simg2img reads the tar
        // from offset 512.
        assertTrue(script.contains("\n/simg2img '/sdcard/firmware/PDA.tar.md5' /dev/block/mmcblk0p9 512\n"));
        // zImage follows one header, 40 data blocks for the 20000 bytes, and its own header, so
        // skip=42; its 1000 bytes need count=2.
        assertTrue(script.contains("dd if='/sdcard/firmware/PDA.tar.md5' of=/dev/block/mmcblk0p5 bs=512 skip=42 count=2\n"));
        // A loose file starts at 0, and its 1000 bytes round up to 2 blocks.
        assertTrue(script.contains("dd if='/sdcard/firmware/modem.bin' of=/dev/block/mmcblk0p8 bs=512 skip=0 count=2\n"));
        assertFalse(script.contains("Rooting"));
        try (ZipFile flasher = new ZipFile(FW + "/firmwareflash.zip")) {
            assertNotNull(flasher.getEntry("META-INF/com/google/android/update-binary"));
        }
        assertTrue(read(FW + "/simg2img").contains(" dd "));
        assertTrue(read("/cache/recovery/mounter").contains("cat /sdcard/firmware/flash > /performflash.sh"));
        // Recovery first runs the mounter script, then installs the flasher zip, whose script
        // copies the flash file into place.
        assertEquals("run_program(\"/cache/recovery/mounter\");\ninstall_zip(\"/sdcard/firmware/firmwareflash.zip\");\n",
                read("/cache/recovery/extendedcommand"));
        // Exactly one reboot happens, into recovery, at the end.
        assertEquals("reboot recovery\n", reboots());
    }

    @Test
    public void missingOrUnusableFirmwareGivesItsError() throws Exception {
        // The same scan reports three cases: a missing folder, an empty folder, and a folder
        // holding only cache.img, which yields no part to flash.
        MainActivity activity = main();
        assertTrue(scan(activity).contains("Firmware directory not found"));
        dir(FW);
        assertTrue(scan(activity).contains("Could not find firmware files"));
        file(FW + "/cache.img", new byte[10]);
        assertTrue(scan(activity).contains("Could not find firmware files"));
    }

    @Test
    public void keepingTheKernelFlashesTheOtherPartsAndSkipsEfs() throws Exception {
        dir("/cache/recovery");
        file(FW + "/factoryfs.img", new byte[100]);
        file(FW + "/zImage", new byte[100]);
        file(FW + "/efs.img", new byte[100]);
        file(FW + "/param.lfs", new byte[100]);
        file(FW + "/readme.txt", new byte[100]);
        MainActivity activity = main();
        // readme.txt is ignored and efs.img is found but listed as skipped. The parts are listed
        // in the order param, kernel, system.
        assertTrue(scan(activity).endsWith("flashed: \n\nparam\nkernel\nsystem\n\nThese parts will be skipped: \n\nefs\n"));
        flashKernelAndSystem(activity, 0);

        String script = read(FW + "/flash");
        // param is zeroed before it is written, and its 100 bytes then need count=1.
        assertTrue(script.contains("dd if=/dev/zero of=/dev/block/mmcblk0p4 bs=4096\n"));
        assertTrue(script.contains("dd if='/sdcard/firmware/param.lfs' of=/dev/block/mmcblk0p4 bs=512 skip=0 count=1\n"));
        // A loose image has no tar header, so simg2img starts at offset 0.
        assertTrue(script.contains("/simg2img '/sdcard/firmware/factoryfs.img' /dev/block/mmcblk0p9 0\n"));
        // Mode 0 leaves the kernel partition out, and efs is never written.
        assertFalse(script.contains("mmcblk0p5") || script.contains("efs.img"));
    }

    @Test
    public void preRootStagesSuSuperuserAndTheAppOrSaysWhichIsMissing() throws Exception {
        dir("/cache/recovery");
        file(FW + "/factoryfs.img", new byte[100]);
        file(FW + "/zImage", new byte[100]);
        // su and the app's installed apk exist but Superuser.apk does not yet, so the first
        // attempt must fail.
        file("/system/xbin/su", "su".getBytes());
        file("/data/app/eu.chainfire.cfroot.cwmmanager-1.apk", "app".getBytes());
        MainActivity activity = main();
        flashKernelAndSystem(activity, 1);
        assertEquals("Error\nCould not find Superuser APK for pre-rooting.", message(dialog()));
        // The error stops the flow before any reboot.
        assertEquals("", reboots());

        file("/system/app/Superuser.apk", "superuser".getBytes());
        flashKernelAndSystem(activity, 1);
        // All three staged copies match their sources byte for byte, with the app's apk renamed to
        // CWMManager.apk.
        assertEquals("su superuser app", read(FW + "/su") + " " + read(FW + "/Superuser.apk") + " " + read(FW + "/CWMManager.apk"));
        String script = read(FW + "/flash");
        assertTrue(script.contains("of=/dev/block/mmcblk0p5 "));
        // Pre-rooting adds the kernel write and a rooting step that ends by unmounting /system.
        assertTrue(script.contains("Rooting ...\";\n/sbin/ext/busybox umount /system\n"));
        assertEquals("reboot recovery\n", reboots());
    }
}
