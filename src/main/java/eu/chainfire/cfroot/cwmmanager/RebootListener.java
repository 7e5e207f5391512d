/*
 * One class serves both as the preference click listener that builds the confirmation dialog and
 * as the dialog button listener that runs the command as root. Subclasses such as
 * DownloadModeListener only pass a different title, message and command.
 */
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

    /**
     * These defaults give a plain reboot.
     */
    RebootListener(MainActivity activity){
        this(activity, "Reboot", "Reboot now ?", "reboot");
    }

    RebootListener(MainActivity activity, String title, String message, String command){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.command = command;
    }

    public final boolean onPreferenceClick(Preference preference){
      final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
      dialog
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton("Reboot", this)
          .setNegativeButton("Cancel", null);
      // Exceptions from show are swallowed, which leaves no dialog and no reboot.
      try { dialog.show(); } catch (Exception e) { }
      return false;
    }

    public final void onClick(DialogInterface dialog, int which){
      // The command runs through su. Its output, or the null returned when su refuses, is ignored.
      RootShell.runCommand(command);
    }
}
