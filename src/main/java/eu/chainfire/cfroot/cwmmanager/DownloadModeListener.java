/*
 * Reuses RebootListener's ask-then-run flow with the reboot download command.
 */
package eu.chainfire.cfroot.cwmmanager;

final class DownloadModeListener extends RebootListener {
    DownloadModeListener(MainActivity activity){
        super(activity, "Download mode", "Reboot into download mode now ?", "reboot download");
    }
}
