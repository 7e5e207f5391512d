/*
 * Shows the follow dialog when its preference row is clicked.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class FollowPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    FollowPreferenceListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Returning false reports the click as not consumed, even though the follow list was shown.
     */
    public final boolean onPreferenceClick(Preference preference){
      activity.showFollowDialog(false);
      return false;
    }
}
