/*
 * Closes the main activity from the dialog that is shown when root access is not granted.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class NoSuDismissListener implements DialogInterface.OnClickListener {
    NoSuDismissListener(MainActivity activity) {
        this.activity = activity;
    }
    final MainActivity activity;

    /**
     * Without root there is no screen to return to, so the app closes.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        // The button index is ignored, so whichever button this listener is set on closes the
        // activity.
        activity.finish();
    }
}
