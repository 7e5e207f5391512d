/*
 * Opens a web page in the browser. FollowItemsListener uses it for item 0 of the follow list.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class TwitterFollowListener implements DialogInterface.OnClickListener {
    TwitterFollowListener(MainActivity activity) {
        this.activity = activity;
    }
    final MainActivity activity;

    /**
     * Opens the author's Twitter page.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog and which are ignored, so any caller opens the same page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.example/Fernwick")));
    }
}
