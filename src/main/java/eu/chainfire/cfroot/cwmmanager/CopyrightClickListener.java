package eu.chainfire.cfroot.cwmmanager;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class CopyrightClickListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;

    CopyrightClickListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Opens the author's web page in the browser.
     */
    public final boolean onPreferenceClick(Preference preference){
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fernwick.example/")));
      // Returning false leaves the click unconsumed, so the preference's own click handling still
      // runs.
      return false;
    }
}
