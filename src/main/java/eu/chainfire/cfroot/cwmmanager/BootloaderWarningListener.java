package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

/**
 * Every click, whichever button, calls FirmwareFlashTask.selectSourceFiles.
 */
final class BootloaderWarningListener implements DialogInterface.OnClickListener {
    final FirmwareFlashTask callback;

    BootloaderWarningListener(FirmwareFlashTask firmwareflashtask) {
        super();
        callback = firmwareflashtask;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        callback.selectSourceFiles();
    }
}
