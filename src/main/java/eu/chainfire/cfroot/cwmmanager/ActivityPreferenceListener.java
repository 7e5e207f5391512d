package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class ActivityPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    ActivityPreferenceListener(MainActivity params){
        this.activity = params;
    }

    /**
     * Returning false reports the click as not consumed, even though the changelog was opened.
     */
    public final boolean onPreferenceClick(Preference paramPreference){
      activity.openChangelog();
      return false;
    }
}
