package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

/**
 * Every click, whichever button, calls FirmwareFlashTask.selectSourceFiles.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final FirmwareFlashTask callback;

    DismissClickListener(FirmwareFlashTask firmwareflashtask) {
        super();
        callback = firmwareflashtask;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        callback.selectSourceFiles();
    }
}
