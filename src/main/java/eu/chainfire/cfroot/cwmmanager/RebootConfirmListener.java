/*
 * Runs on the Reboot button of the confirm dialog and sends reboot recovery through the root
 * shell; the owner reference is not used here.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class RebootConfirmListener implements DialogInterface.OnClickListener {
    final RebootPreferenceListener owner;

    RebootConfirmListener(RebootPreferenceListener owner){
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which){
      RootShell.runCommand("reboot recovery");
    }
}
