/*
 * Dialog button listener that keeps the main activity but does nothing on click, so the button
 * only closes its dialog.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }
    final MainActivity activity;

    public final void onClick(DialogInterface dialog, int which){
    }
}
