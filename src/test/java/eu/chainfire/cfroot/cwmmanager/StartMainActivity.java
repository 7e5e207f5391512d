/*
 * Starts MainActivity through PhoneBase.main and prints its title, each screen row, and each shown
 * dialog's title, message and labelled buttons. The class does not extend PhoneBase, so no
 * resetPhone runs: the phone folder is read as it stands, the DeviceUtils field is not cleared and
 * AsyncTask keeps its default executor.
 */
package eu.chainfire.cfroot.cwmmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (the README's start command; the test run leaves it out): MainActivity launched
 * in Robolectric with the stand-in phone as its settings are, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
    @Test
    public void start() {
        MainActivity activity = PhoneBase.main();
        System.out.println("== " + activity.getTitle());
        if (activity.getPreferenceScreen() != null) {
            // Multi-line titles and summaries are flattened with " / " so that each row prints on
            // one line.
            for (String row : PhoneBase.rows(activity.getPreferenceScreen(), new ArrayList<>())) System.out.println(row.replace("\n", " / "));
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every dialog shown at start is treated as an AlertDialog; any other Dialog type ends
            // the run with ClassCastException.
            AlertDialog dialog = (AlertDialog) shown;
            System.out.println("-- dialog: " + shadowOf(dialog).getTitle());
            System.out.println("   " + shadowOf(dialog).getMessage());
            // -1, -2 and -3 are DialogInterface's positive, negative and neutral button ids;
            // buttons that are missing or have no label are not printed.
            for (int which = -1; which >= -3; which--) {
                Button button = dialog.getButton(which);
                if (button != null && button.getText().length() > 0) System.out.println("   [" + button.getText() + "]");
            }
        }
    }
}
