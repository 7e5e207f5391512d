/*
 * Opens a search in the store app when its preference row is clicked.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class PlayStoreListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    PlayStoreListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Opens the store's list of the author's apps.
     */
    public final boolean onPreferenceClick(Preference preference){
      // The market: scheme is resolved by whichever installed app handles it.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Fernwick")));
      return false;
    }
}
