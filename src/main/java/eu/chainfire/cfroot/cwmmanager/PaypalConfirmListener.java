/*
 * Runs on OK in the donation notice. It starts the intent from DonateDialogListener through the
 * activity reached via owner.owner, then finishes that activity.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;
import android.content.Intent;

final class PaypalConfirmListener implements DialogInterface.OnClickListener {
    final DonateDialogListener owner;
    private final Intent intent;

    PaypalConfirmListener(DonateDialogListener owner, Intent intent){
        this.owner = owner;
        this.intent = intent;
    }

    public final void onClick(DialogInterface dialog, int which){
      owner.owner.activity.startActivity(intent);
      owner.owner.activity.finish();
    }
}
