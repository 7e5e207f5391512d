/*
 * Robolectric tests of the main menu: how root access, installed packages and device properties
 * change the rows shown, and what each row does when clicked. Clicks go through the real
 * listeners. Results are read from the next started intent, the dialogs shown, the files written
 * under /cache/recovery and the recorded reboots. The reboot rows share rebootsAfterAsking so that
 * cancel and confirm are checked the same way for each.
 */
package eu.chainfire.cfroot.cwmmanager;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class MainActivityTest extends PhoneBase {
    /**
     * Keeps each row's text up to its first colon, so the tests compare titles and not the text
     * after them.
     */
    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(activity.getPreferenceScreen(), new ArrayList<>())) titles.add(row.split(":")[0]);
        return titles;
    }

    @Test
    public void startWithoutRootShowsOnlyTheSuDialogWhoseOkClosesTheApp() throws Exception {
        // Created before main so that the app starts with su refused, as the assertions below
        // expect.
        new File(PHONE, "su-denied").createNewFile();
        MainActivity activity = main();
        assertNull(activity.getPreferenceScreen());
        assertTrue(message(dialog()).contains("needs SuperUser access"));
        // The neutral button is the dialog's only action here, and it finishes the activity.
        button(dialog(), BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithRootShowsEveryMenuAndTheFollowPromptOnce() throws Exception {
        // Installing the donate package adds "(Donated)" to the title row.
        PackageInfo donate = new PackageInfo();
        donate.packageName = "eu.chainfire.cfroot.cwmmanager.donate";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(donate);
        MainActivity activity = main();
        // The full menu in order, with each group's heading shown in brackets.
        assertEquals(Arrays.asList("CWM Manager v3.60 (Donated)", "[Reboot]", "ClockWorkMod", "Download mode", "Reboot",
                "[Backups]", "Backup", "Restore", "Delete", "[APKs]", "Install APK", "[Updates]", "Flash update",
                "[Kernels]", "Flash kernel", "[Stock firmware]", "Flash stock firmware", "[Donate]", "Donate !",
                "My apps on Google Play", "Follow me on Twitter or G+"), titles(activity));
        assertTrue(pref(activity, "CWM Manager v3.60 (Donated)").getSummary().toString()
                .endsWith("\nCurrent kernel: CF-Root 5.0 (stand-in phone)"));

        AlertDialog prompt = dialog();
        assertEquals("Follow me", shadowOf(prompt).getTitle());
        assertEquals("No thanks", prompt.getButton(BUTTON_NEGATIVE).getText());
        assertEquals("Google Plus", prompt.getButton(BUTTON_NEUTRAL).getText());
        // The startup prompt's positive button opens the Twitter page.
        button(prompt, BUTTON_POSITIVE);
        assertEquals("http://twitter.example/Fernwick", next(activity).getDataString());

        // A second start shows no new dialog, so the prompt appears only once.
        int shown = ShadowDialog.getShownDialogs().size();
        main();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anotherKernelDisablesBackupsUpdatesAndFirmware() throws Exception {
        // These properties give a model and recovery version that the app does not expect. The app
        // warns and drops the rows that depend on the expected kernel.
        props("ro.product.model=GT-I9100\ncustomkernel.cwm.version=5.0.2.7\n");
        MainActivity activity = main();
        assertTrue(shown().contains("should be used with CF-Root v5.0"));
        List<String> titles = titles(activity);
        assertTrue(titles.containsAll(Arrays.asList("Recovery mode", "[Kernels]", "[APKs]")));
        assertFalse(titles.contains("[Backups]") || titles.contains("[Updates]") || titles.contains("[Stock firmware]"));
        // With no recognised version, the kernel is shown as Unknown.
        assertTrue(pref(activity, "CWM Manager v3.60").getSummary().toString().endsWith("Current kernel: Unknown"));
    }

    @Test
    public void gt9300ReadsTheRecoveryNameFromItsPartition() throws Exception {
        // Under this model, without the partition file the app warns and shows no backups.
        props("ro.product.model=GT-I9300\n");
        MainActivity activity = main();
        assertTrue(shown().contains("should be used with CF-CWM v1.1"));
        assertFalse(titles(activity).contains("[Backups]"));
        // Cleared so that the next shown() sees only the second start's dialogs.
        ShadowDialog.reset();

        // The test writes the recovery name 1792 bytes into the partition file. With that file
        // present, the warning goes away.
        byte[] partition = new byte[4096];
        System.arraycopy("CF-CWM v1.1".getBytes(), 0, partition, 1792, 11);
        file("/dev/block/mmcblk0p6", partition);
        activity = main();
        assertFalse(shown().contains("should be used"));
        assertTrue(pref(activity, "CWM Manager v3.60").getSummary().toString().endsWith("\nCurrent recovery: CF-CWM v1.1"));
        List<String> titles = titles(activity);
        assertTrue(titles.contains("[Backups]") && titles.contains("ClockWorkMod"));
        // Under this model the kernel and firmware rows stay hidden even when the recovery
        // matches.
        assertFalse(titles.contains("[Kernels]") || titles.contains("[Stock firmware]"));
    }

    @Test
    public void copyrightRowOpensTheAuthorsPage() {
        MainActivity activity = main();
        click(pref(activity, "CWM Manager v3.60"));
        assertEquals("http://www.fernwick.example/", next(activity).getDataString());
    }

    /**
     * Cancel must not reboot, and Reboot must run the expected command exactly once.
     */
    void rebootsAfterAsking(String title, String expected) throws Exception {
        MainActivity activity = main();
        click(pref(activity, title));
        button(dialog(), BUTTON_NEGATIVE);
        assertEquals("", reboots());
        click(pref(activity, title));
        button(dialog(), BUTTON_POSITIVE);
        assertEquals(expected + "\n", reboots());
    }

    @Test
    public void rebootIntoRecovery() throws Exception {
        rebootsAfterAsking("ClockWorkMod", "reboot recovery");
    }

    @Test
    public void rebootIntoDownloadMode() throws Exception {
        rebootsAfterAsking("Download mode", "reboot download");
    }

    @Test
    public void rebootNormally() throws Exception {
        rebootsAfterAsking("Reboot", "reboot");
    }

    @Test
    public void backupTellsRecoveryToBackUpUnderTheGivenName() throws Exception {
        dir("/cache/recovery");
        MainActivity activity = main();
        Preference backup = pref(activity, "Backup");
        // The default name is a timestamp made of digits separated by dashes and dots.
        assertTrue(((EditTextPreference) backup).getText().matches("\\d{4}-\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d"));

        // An empty name is refused, and it writes no command file and causes no reboot.
        assertFalse(backup.getOnPreferenceChangeListener().onPreferenceChange(backup, ""));
        assertEquals("", reboots() + read("/cache/recovery/extendedcommand"));

        // The apostrophe reaches the recovery command unchanged.
        assertTrue(backup.getOnPreferenceChangeListener().onPreferenceChange(backup, "it's mine"));
        assertEquals("run_program(\"/cache/recovery/mounter\");\nbackup_rom(\"/emmc/clockworkmod/backup/it's mine\");\n",
                read("/cache/recovery/extendedcommand"));
        // The mounter script mounts the internal SD at /emmc, which is the path the backup command
        // uses.
        assertTrue(read("/cache/recovery/mounter").contains("mount /dev/block/mmcblk0p11 /emmc\n"));
        assertEquals("reboot recovery\n", reboots());
    }

    @Test
    public void donateOffersTheWebPage() {
        MainActivity activity = main();
        click(pref(activity, "Donate !"));
        // With no PayPal app installed, only the web page is offered.
        assertEquals(1, shadowOf(dialog()).getItems().length);
        item(dialog(), 0);
        assertEquals("http://www.fernwick.example/dx.php", next(activity).getDataString());
        // Choosing a donate option also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void donateOffersThePaypalAppWhereInstalled() {
        // The launcher filter is added so that getLaunchIntentForPackage can find the PayPal app.
        ComponentName paypal = new ComponentName("com.paypal.android.p2pmobile", "com.paypal.android.p2pmobile.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(paypal);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(paypal, launcher);

        MainActivity activity = main();
        click(pref(activity, "Donate !"));
        item(dialog(), 1);
        // The PayPal choice first shows a message with the payee address. Its positive button then
        // launches the app.
        assertTrue(message(dialog()).contains("fernwick@fernwick.example"));
        button(dialog(), BUTTON_POSITIVE);
        assertEquals(paypal, next(activity).getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googlePlayOpensTheAuthorsApps() {
        MainActivity activity = main();
        click(pref(activity, "My apps on Google Play"));
        assertEquals("market://search?q=pub:Fernwick", next(activity).getDataString());
    }

    @Test
    public void followEntryListsTwitterAndGooglePlus() {
        MainActivity activity = main();
        click(pref(activity, "Follow me on Twitter or G+"));
        // The menu entry shows a list, whereas the startup prompt uses buttons.
        assertEquals(Arrays.asList("Twitter", "Google Plus"), Arrays.asList(shadowOf(dialog()).getItems()));
        item(dialog(), 1);
        assertEquals("http://plus.example/Fernwick", next(activity).getDataString());
    }

    @Test
    public void admobPreferenceShowsItsLayout() {
        MainActivity activity = main();
        // Built directly from an empty attribute set; getView with a null convert view inflates
        // admob_preference.
        AdmobPreference ad = new AdmobPreference(activity, Robolectric.buildAttributeSet().build());
        View row = ad.getView(null, new FrameLayout(activity));
        assertEquals(R.layout.admob_preference, ad.getLayoutResource());
        assertTrue(row instanceof LinearLayout);
    }
}
