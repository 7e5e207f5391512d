package eu.chainfire.cfroot.cwmmanager;

final class DownloadModeListener extends RebootListener {
    DownloadModeListener(MainActivity params){
        super(params, "Download mode", "Reboot into download mode now ?", "reboot download");
    }
}
