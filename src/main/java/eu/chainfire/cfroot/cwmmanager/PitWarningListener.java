package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class PitWarningListener implements DialogInterface.OnClickListener {
    final FirmwareFlashTask owner;

    PitWarningListener(FirmwareFlashTask params) {
        this.owner = params;
    }

    /**
     * Accepting the PIT warning continues into the same bootloader check.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
       owner.checkBootloaderFiles();
    }
}
