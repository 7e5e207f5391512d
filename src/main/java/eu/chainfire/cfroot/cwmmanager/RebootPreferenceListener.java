package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.preference.Preference;

final class RebootPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    RebootPreferenceListener(MainActivity params){
        this.activity = params;
    }

    /**
     * Asks before rebooting. Only the positive button reboots; Cancel just closes the dialog.
     */
    public final boolean onPreferenceClick(Preference paramPreference){
      final AlertDialog.Builder overwrite_dialog = new AlertDialog.Builder(activity.context);
      overwrite_dialog
          .setTitle("ClockWorkMod")
          .setMessage("Reboot into ClockWorkMod recovery now ?")
          .setPositiveButton("Reboot", new RebootConfirmListener(this))
          .setNegativeButton("Cancel", null);
      // If the dialog cannot be shown, no reboot happens and the click still returns false.
      try { overwrite_dialog.show(); } catch (Exception e) { }
      return false;
    }
}
