/*
 * Starts the stock firmware flash from its preference row and hands the activity's handler to a
 * fresh FirmwareFlashTask.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class FirmwareListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    FirmwareListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * A new task on every click, since a task runs only once.
     */
    public final boolean onPreferenceClick(Preference preference){
      new FirmwareFlashTask(activity).runWithHandler(activity.handler);
      // Returning false leaves the click unconsumed.
      return false;
    }
}
