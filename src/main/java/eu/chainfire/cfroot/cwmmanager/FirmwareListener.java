package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class FirmwareListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    FirmwareListener(MainActivity params){
        this.activity = params;
    }

    /**
     * A new task on every click, since a task runs only once.
     */
    public final boolean onPreferenceClick(Preference paramPreference){
      new FirmwareFlashTask(activity).runWithHandler(activity.handler);
      return false;
    }
}
