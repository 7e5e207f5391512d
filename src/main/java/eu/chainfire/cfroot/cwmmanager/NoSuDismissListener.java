package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class NoSuDismissListener implements DialogInterface.OnClickListener {
    NoSuDismissListener(MainActivity params) {
        this.activity = params;
    }
    final MainActivity activity;

    /**
     * Without root there is no screen to return to, so the app closes.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        activity.finish();
    }
}
