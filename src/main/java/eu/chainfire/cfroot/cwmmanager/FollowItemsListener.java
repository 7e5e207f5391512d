/*
 * Passes a choice from the follow list to the matching single-use listener.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class FollowItemsListener implements DialogInterface.OnClickListener {
    FollowItemsListener(MainActivity activity) {
        this.activity = activity;
    }
    final MainActivity activity;

    /**
     * Item 0 opens Twitter, item 1 Google Plus.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        // A new listener is made for each click and called directly with the same dialog and
        // index. Any index other than 0 or 1 is ignored.
        if (which == 0) new TwitterFollowListener(activity).onClick(dialog, which);
        else if (which == 1) new GooglePlusListener(activity).onClick(dialog, which);
    }
}
