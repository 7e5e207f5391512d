/*
 * Continue on the PIT warning moves on to the bootloader check; the PIT file itself never gets a
 * flash target.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.DialogInterface;

final class PitWarningListener implements DialogInterface.OnClickListener {
    final FirmwareFlashTask owner;

    PitWarningListener(FirmwareFlashTask owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
       owner.checkBootloaderFiles();
    }
}
