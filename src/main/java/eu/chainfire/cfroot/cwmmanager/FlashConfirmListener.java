/*
 * Handles Continue on the flash confirmation. If any PIT file was found, it shows a warning whose
 * Continue button (PitWarningListener) leads to checkBootloaderFiles. Without one it calls
 * checkBootloaderFiles directly, so the bootloader check always comes next.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlashConfirmListener implements DialogInterface.OnClickListener {
    final FirmwareFlashTask owner;

    FlashConfirmListener(FirmwareFlashTask owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
       if (owner.firmwareParts.pitFiles.size() > 0) {
           final AlertDialog.Builder dlg = new AlertDialog.Builder(owner.activity.context);
           dlg
               .setTitle("Flash stock firmware")
               .setMessage("A PIT file was found. This app does not flash PIT files. 99 out of a 100 times the PIT file can safely be skipped, but it is possible there will be issues.")
               .setPositiveButton("Continue", new PitWarningListener(owner))
               .setNegativeButton("Cancel", null)
           .show();
       } else {
           owner.checkBootloaderFiles();
       }
    }
}
