package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class ActivityPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    ActivityPreferenceListener(MainActivity params){
        this.activity = params;
    }

    /**
     * Returning false reports the click as not consumed, even though the follow list was shown.
     */
    public final boolean onPreferenceClick(Preference paramPreference){
      activity.showFollowDialog(false);
      return false;
    }
}
