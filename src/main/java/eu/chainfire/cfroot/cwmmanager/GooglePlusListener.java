/*
 * Opens a web page in the browser when chosen from the follow list.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class GooglePlusListener implements DialogInterface.OnClickListener {
    GooglePlusListener(MainActivity activity) {
        this.activity = activity;
    }
    final MainActivity activity;

    /**
     * Opens the author's Google Plus page.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog and which are ignored, so every button or item this listener is attached to
        // opens the same page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.example/Fernwick")));
    }
}
