package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class FollowPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    FollowPreferenceListener(MainActivity params){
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
