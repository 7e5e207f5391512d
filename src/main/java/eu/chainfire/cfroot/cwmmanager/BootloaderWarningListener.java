/*
 * Resumes a firmware flash after the bootloader warning dialog by moving on to choosing the source
 * files.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

/**
 * Every click, whichever button, calls FirmwareFlashTask.selectSourceFiles.
 */
final class BootloaderWarningListener implements DialogInterface.OnClickListener {
    /**
     * The flash task to resume. The constructor sets it and nothing changes it afterwards.
     */
    final FirmwareFlashTask callback;

    BootloaderWarningListener(FirmwareFlashTask task) {
        super();
        callback = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.selectSourceFiles();
    }
}
