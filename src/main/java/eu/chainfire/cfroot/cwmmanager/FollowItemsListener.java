package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class FollowItemsListener implements DialogInterface.OnClickListener {
    FollowItemsListener(MainActivity params) {
        this.activity = params;
    }
    final MainActivity activity;

    /**
     * Item 0 opens Twitter, item 1 Google Plus.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        if (paramInt == 0) new TwitterFollowListener(activity).onClick(paramDialogInterface, paramInt);
        else if (paramInt == 1) new GooglePlusListener(activity).onClick(paramDialogInterface, paramInt);
    }
}
