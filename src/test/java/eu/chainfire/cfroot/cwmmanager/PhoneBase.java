/*
 * Sets up a blank phone folder for each test and records every folder or file the test creates on
 * this machine, so they can be removed afterwards. The @Before step wipes and recreates the PHONE
 * folder, clears the DeviceUtils.cachedGt9300 field and makes AsyncTask work run inline. The
 * helpers start activities, find and click preference rows, and drive alert dialogs, idling the
 * main looper after each step. dir and file record only what did not exist before, and @After
 * deletes those records newest first.
 */
package eu.chainfire.cfroot.cwmmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The stand-in phone for a test: its settings under $CWM_PHONE, and the phone's fixed paths made
 * on this machine, each removed after the test. Files are made only where nothing stands, so no
 * test writes over this machine's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneBase {
    /**
     * CWM_PHONE must be set, because new File(null) throws NullPointerException and this class
     * would then fail to load.
     */
    static final File PHONE = new File(System.getenv("CWM_PHONE"));
    private final List<File> made = new ArrayList<>();

    @Before
    public void resetPhone() throws Exception {
        // Deleting and recreating the folder means state written by one test, such as build.prop
        // or reboots, never reaches the next.
        delete(PHONE);
        PHONE.mkdirs();
        // Sets the static field back to null so that a value cached during an earlier test, for
        // example after props wrote a GT-I9300 model, is not reused here.
        Field gt9300 = DeviceUtils.class.getDeclaredField("cachedGt9300");
        gt9300.setAccessible(true);
        gt9300.set(null, null);
        // Runs AsyncTask background work on the calling thread; results posted to the main looper
        // still need idle() to be delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void removeMade() {
        // Newest first, so entries made inside an earlier-made folder are removed before that
        // folder.
        for (int i = made.size() - 1; i >= 0; i--) delete(made.get(i));
    }

    static void delete(File file) {
        // A symbolic link to a folder is not followed, so only the link is removed and never the
        // files it points to; if listFiles returns null, only the delete is tried.
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    File dir(String path) {
        File top = null;
        // Climbs to the highest missing ancestor, e.g. for /cache/recovery with /cache present,
        // top is /cache/recovery; with neither present, top is /cache. When the path already
        // exists, top stays null and nothing of this machine's is recorded.
        for (File f = new File(path); f != null && !f.exists(); f = f.getParentFile()) top = f;
        if (top != null) made.add(top);
        new File(path).mkdirs();
        return new File(path);
    }

    File file(String path, byte[] data) throws Exception {
        File file = new File(path);
        dir(file.getParent());
        // CREATE_NEW throws if the file already exists, so an existing file fails the test instead
        // of being overwritten.
        Files.write(file.toPath(), data, StandardOpenOption.CREATE_NEW);
        made.add(file);
        return file;
    }

    static String read(String path) throws Exception {
        File file = new File(path);
        // A missing file reads as the empty string, and ISO-8859-1 maps each byte to exactly one
        // char, so any content compares byte for byte.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    static String reboots() throws Exception {
        return read(PHONE + "/reboots");
    }

    static void props(String text) throws Exception {
        // Replaces build.prop on each call rather than appending to it.
        Files.write(new File(PHONE, "build.prop").toPath(), text.getBytes());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // anything the activity posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity main() {
        return start(MainActivity.class, null);
    }

    /** Starts a file listing and waits for its scan to show the rows. */
    static SelectFileActivity list(Intent intent) throws Exception {
        SelectFileActivity activity = start(SelectFileActivity.class, intent);
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, idling each round so the scan's
        // posted result can install the screen.
        for (int i = 0; i < 500 && activity.getPreferenceScreen() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("listing shown", activity.getPreferenceScreen() != null);
        return activity;
    }

    static Intent next(Activity activity) {
        // Takes the intent off the queue, so a second call returns the following started activity,
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Preference pref(PreferenceActivity activity, String title) {
        return find(activity.getPreferenceScreen(), title);
    }

    /**
     * Depth-first search that returns the first leaf with a matching title; categories are
     * searched into but never returned themselves, and a null title compares as "null".
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) {
                Preference inner = find((PreferenceGroup) p, title);
                if (inner != null) return inner;
            } else if (title.equals(String.valueOf(p.getTitle()))) {
                return p;
            }
        }
        return null;
    }

    /** Every row of the screen as "title: summary", categories as "[title]", in order. */
    static List<String> rows(PreferenceGroup group, List<String> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) {
                out.add("[" + p.getTitle() + "]");
                rows((PreferenceGroup) p, out);
            } else {
                // A null summary prints as "null", which is why rows like "..: Parent folder" show
                // exactly what the code set.
                out.add(p.getTitle() + ": " + p.getSummary());
            }
        }
        return out;
    }

    static void click(Preference p) {
        // Calls the listener directly, so a preference with no click listener throws
        // NullPointerException here.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    static AlertDialog dialog() {
        // Returns null when no alert dialog has been shown yet.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The titles and messages of every alert dialog shown in this test. */
    static String shown() {
        String text = "";
        // Skips dialogs that are not AlertDialogs; each entry is "title\nmessage" followed by a
        // newline.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) text += message((AlertDialog) d) + "\n";
        return text;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void item(AlertDialog dialog, int index) {
        // Selects a list item by index, which is how the restore and card choice dialogs are
        // answered.
        shadowOf(dialog).clickOnItem(index);
        idle();
    }
}
