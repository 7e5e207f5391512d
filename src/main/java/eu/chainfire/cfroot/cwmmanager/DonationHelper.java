/*
 * Shows the donate choice dialog from the donate preference row. The chosen item and the PayPal
 * launch intent go to DonateDialogListener.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

final class DonationHelper implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    DonationHelper(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Offers the donate web page (item 0) and, only where the PayPal app is installed, that app
     * (item 1).
     */
    public final boolean onPreferenceClick(Preference preference){
      // getLaunchIntentForPackage returns null when the package is not installed or has no
      // launcher activity. That null decides whether the list has one item or two.
      final Intent paypalIntent = activity.getPackageManager().getLaunchIntentForPackage("com.paypal.android.p2pmobile");
      final CharSequence[] items = (paypalIntent == null) ?
          new CharSequence[] { "Donate through website" } :
          new CharSequence[] { "Donate through website", "Donate through PayPal app" };
      final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
      dialog
          .setTitle("Donate")
          .setItems(items, new DonateDialogListener(this, paypalIntent))
          .setNegativeButton("Cancel", null);
      // Any exception from show is swallowed, so a failed dialog leaves the screen as it was
      // instead of crashing.
      try { dialog.show(); } catch (Exception e) { }
      return false;
    }
}
