/*
 * On a preference click, asks for confirmation before rebooting into recovery. Reboot hands off to
 * RebootConfirmListener, and Cancel does nothing.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.preference.Preference;

final class RebootPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    RebootPreferenceListener(MainActivity activity){
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference){
      final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
      dialog
          .setTitle("ClockWorkMod")
          .setMessage("Reboot into ClockWorkMod recovery now ?")
          .setPositiveButton("Reboot", new RebootConfirmListener(this))
          .setNegativeButton("Cancel", null);
      // Any exception from show is swallowed, so the click then has no visible effect.
      try { dialog.show(); } catch (Exception e) { }
      // Returning false reports the click as not handled, so the preference's default click
      // handling still runs.
      return false;
    }
}
