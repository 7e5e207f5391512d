package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class RebootConfirmListener implements DialogInterface.OnClickListener {
    final RebootPreferenceListener owner;

    RebootConfirmListener(RebootPreferenceListener paramActivityPreferenceListener){
        this.owner = paramActivityPreferenceListener;
    }

    /**
     * The button value is ignored because this listener is set only on the positive button.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt){
      RootShell.runCommand("reboot recovery");
    }
}
