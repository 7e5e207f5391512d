package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Asks before rebooting. Only the positive button, whose listener this is too, runs the command;
 * Cancel just closes the dialog.
 */
class RebootListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String title;
    private final String message;
    private final String command;

    RebootListener(MainActivity params){
        this(params, "Reboot", "Reboot now ?", "reboot");
    }

    RebootListener(MainActivity params, String title, String message, String command){
        this.activity = params;
        this.title = title;
        this.message = message;
        this.command = command;
    }

    public final boolean onPreferenceClick(Preference paramPreference){
      final AlertDialog.Builder overwrite_dialog = new AlertDialog.Builder(activity.context);
      overwrite_dialog
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton("Reboot", this)
          .setNegativeButton("Cancel", null);
      try { overwrite_dialog.show(); } catch (Exception e) { }
      return false;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt){
      RootShell.runCommand(command);
    }
}
