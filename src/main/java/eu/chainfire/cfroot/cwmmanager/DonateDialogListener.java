/*
 * Handles a choice from a donation dialog. The value 1 shows a notice whose OK button starts the
 * intent passed to the constructor through PaypalConfirmListener. The value 0 opens a web page in
 * the browser and finishes the activity.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DonateDialogListener implements DialogInterface.OnClickListener {
    final DonationHelper owner;
    private final Intent intent;

    DonateDialogListener(DonationHelper donationHelper, Intent paypalIntent) {
        this.owner = donationHelper;
        this.intent = paypalIntent;
    }

    public final void onClick(DialogInterface aDialog, int aButton) {
        // Only the which-values 1 and 0 are handled; any other value does nothing.
        if (aButton == 1)
        {
          // paypal
          final AlertDialog.Builder dialog = new AlertDialog.Builder(owner.activity.context);
          dialog
              .setTitle("Donate to Fernwick")
              .setMessage("The PayPal app will be opened, but it will not have my email address listed, you need to enter it manually. The address is:\n\nfernwick@fernwick.example")
              .setPositiveButton("OK", new PaypalConfirmListener(this, intent))
              .setNegativeButton("Cancel", null);
          // Any exception from show is swallowed, so the notice simply does not appear.
          try { dialog.show(); } catch (Exception e) { }
        }
        else if (aButton == 0)
        {
          // website in browser
          Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          browserIntent.setData(Uri.parse("http://www.fernwick.example/dx.php"));
          owner.activity.startActivity(browserIntent);
          // Finishing after startActivity takes this screen off the back stack, so pressing back
          // does not return to it.
          owner.activity.finish();
        }
    }
}
