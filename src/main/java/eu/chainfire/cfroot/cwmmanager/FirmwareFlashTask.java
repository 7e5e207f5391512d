/*
 * Scans the external SD card's firmware folder for flashable parts, confirms through a chain of
 * dialogs, then writes a script that recovery runs to write each part to its block device. The
 * AsyncTask runs in order: onPreExecute shows a spinner, doInBackground fills firmwareParts from
 * tar members and loose files, and onPostExecute turns those lists into flashEntries and shows the
 * confirm dialog. Listener classes call back into checkBootloaderFiles, selectSourceFiles and
 * createFlashScript, which share flashEntries. createFlashScript reads the selected source of each
 * flashed entry, so it relies on selectSourceFiles having filled every one.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class FirmwareFlashTask extends AsyncTask {
    /**
     * Spinner created by onPreExecute while the scan runs, and dismissed first thing in
     * onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    private Handler handler = null;
    final MainActivity activity;
    /**
     * Candidate files per firmware part. doInBackground writes them off the UI thread, and they
     * are read only after it finishes.
     */
    FileCategories firmwareParts = new FileCategories(this);
    /**
     * One entry per part that had at least one candidate, in the order onPostExecute adds them;
     * choosers and script steps follow the same order.
     */
    private ArrayList<FileListState> flashEntries = new ArrayList<FileListState>();

    FirmwareFlashTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns atPath unchanged when it is already set, otherwise path if that file exists, else
     * null. Nested calls are evaluated innermost first, so the last path listed wins. Example: if
     * both su-1.apk and /system/app/Superuser.apk exist, the su-1.apk path is returned.
     */
    private static String resolveExistingPath(String path, String atPath) {
       if (atPath == null) {
           File dst = new File(path);
           if (dst.exists()) {
               atPath = dst.getAbsolutePath();
           }
       }
       return atPath;
    }

    /**
     * Runs after the PIT check. If any IBL/PBL or SBL file was found, it warns that bootloaders
     * are not flashed and leaves Continue to BootloaderWarningListener. With none found, it goes
     * straight to choosing sources.
     */
    final void checkBootloaderFiles() {
       if ((firmwareParts.bootFiles.size() > 0) || (firmwareParts.sblFiles.size() > 0)) {
           final AlertDialog.Builder dlg = new AlertDialog.Builder(activity.context);
           dlg
               .setTitle("Flash stock firmware")
               .setMessage("Bootloader files have been found. This app does not flash bootloaders. Usually bootloaders can safely be skipped. If not, likely you will be able to find a bootloader-only package on XDA to flash through ODIN.")
               .setPositiveButton("Continue", new BootloaderWarningListener(this))
               .setNegativeButton("Cancel", null)
           .show();
       } else {
           selectSourceFiles();
       }
    }

    /**
     * Shows a message with a single OK button; it does not stop the caller, so each call site
     * returns right after it.
     */
    private void showError(String aMessage) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
        dialog
            .setTitle("Error")
            .setMessage(aMessage)
            .setNeutralButton("OK", null)
            .show();
    }

    /**
     * Adds one entry for a part only if it has candidates; an empty list adds nothing, so that
     * part is neither listed nor flashed.
     */
    private void addFlashEntry(List<FileEntry> aCandidates, String aName, String aTargetPath, boolean aClearFirst, boolean aRootAfter, boolean aOptional, boolean aUseSimg) {
        if (aCandidates.size() > 0) {
            // A part with no target is only listed as skipped, so its list is cut to the first
            // candidate and selectSourceFiles never asks about it. The removal changes the list
            // passed in, which is the firmwareParts list itself.
            if (aTargetPath == null) {
                while (aCandidates.size() > 1) aCandidates.remove(1);
            }
            flashEntries.add(new FileListState(this, aCandidates, aName, aTargetPath, aClearFirst, aRootAfter, aOptional, aUseSimg));
        }
    }

    /**
     * Wraps a value in single quotes for sh and closes the quote around each embedded quote: it's
     * becomes 'it'\''s'.
     */
    private static String shellQuote(String aValue) {
        return "'" + aValue.replace("'", "'\\''") + "'";
    }

    /**
     * Turns one script line into a root-shell command that appends it to the flash script. Quoting
     * keeps $, double quotes and redirections literal, so they only take effect when recovery runs
     * the script.
     */
    private static String flashScriptLine(String aLine) {
        return "echo " + shellQuote(aLine) + " >> /sdcard/external_sd/firmware/flash";
    }

    /**
     * Emits a call to the script's ui_print function; null or empty gives a bare call, which
     * prints a blank spacer line.
     */
    private static String uiPrintLine(String aLine) {
        if ((aLine == null) || (aLine.equals(""))) {
            return flashScriptLine("ui_print;");
        } else {
            return flashScriptLine("ui_print \"" + aLine + "\";");
        }
    }

    /**
     * Maps a path under /sdcard/external_sd/ to the same path under /sdcard/, where the script
     * expects the files in recovery. For example, /sdcard/external_sd/firmware/a.tar becomes
     * /sdcard/firmware/a.tar.
     */
    private static String toDeviceSdcardPath(String aPath) {
        return aPath.replace("/sdcard/external_sd/", "/sdcard/");
    }

    /**
     * Stages the flasher zip and simg2img in the firmware folder, plus the root files when
     * aSystemRoot is set, then writes the flash script and the recovery command files and reboots
     * into recovery. With aFlashRoot false, entries marked optional (only the kernel, as
     * onPostExecute builds them) are left out. Each failure shows an error and returns, but
     * commands that already ran are not undone.
     */
    final void createFlashScript(boolean aFlashRoot, boolean aSystemRoot) {
        String extractedPath;

        // extract flasher zip
        extractedPath = DeviceUtils.extractAsset(activity.context, "firmwareflash.zip");
        // A null or empty path means the asset could not be extracted; nothing has been copied to
        // the card yet at this point.
        if ((extractedPath == null) || (extractedPath.equals(""))) {
            showError("Could not extract flasher.");
            return;
        }

        // copy flasher zip
        RootShell.runCommands(new String[] {
            "rm /sdcard/external_sd/firmware/firmwareflash.zip",
            "cat " + extractedPath + " > /sdcard/external_sd/firmware/firmwareflash.zip"
        });

        // extract simg2img
        extractedPath = DeviceUtils.extractAsset(activity.context, "simg2img");
        if ((extractedPath == null) || (extractedPath.equals(""))) {
            showError("Could not extract flasher #2.");
            return;
        }

        // copy simg2img
        RootShell.runCommands(new String[] {
            "rm /sdcard/external_sd/firmware/simg2img",
            "cat " + extractedPath + " > /sdcard/external_sd/firmware/simg2img"
        });

        // copy stuff for pre-root
        if (aSystemRoot) {
            // Order of preference from the nesting: the -1, -2 and -3 APKs under /data/app, then
            // /system/app/CWMManager.apk, then /system/app/cwmmanager.apk.
            String cwmManagerPath = resolveExistingPath("/system/app/cwmmanager.apk",
                                         resolveExistingPath("/system/app/CWMManager.apk",
                                         resolveExistingPath("/data/app/eu.chainfire.cfroot.cwmmanager-3.apk",
                                         resolveExistingPath("/data/app/eu.chainfire.cfroot.cwmmanager-2.apk",
                                         resolveExistingPath("/data/app/eu.chainfire.cfroot.cwmmanager-1.apk",
                                         null)))));
            String superuserPath = resolveExistingPath("/system/app/superuser.apk",
                                       resolveExistingPath("/system/app/SuperUser.apk",
                                       resolveExistingPath("/system/app/Superuser.apk",
                                       resolveExistingPath("/data/app/com.noshufou.android.su-3.apk",
                                       resolveExistingPath("/data/app/com.noshufou.android.su-2.apk",
                                       resolveExistingPath("/data/app/com.noshufou.android.su-1.apk",
                                       null))))));
            // When both exist, /system/bin/su is preferred over /system/xbin/su.
            String suPath = resolveExistingPath("/system/xbin/su",
                                resolveExistingPath("/system/bin/su",
                                null));

            // All three sources must be found before anything is copied for pre-rooting.
            if (cwmManagerPath == null) {
                showError("Could not find CWM Manager APK for pre-rooting.");
                return;
            }
            if (superuserPath == null) {
                showError("Could not find Superuser APK for pre-rooting.");
                return;
            }
            if (suPath == null) {
                showError("Could not find Superuser binary for pre-rooting.");
                return;
            }

            RootShell.runCommands(new String[] {
                "rm /sdcard/external_sd/firmware/CWMManager.apk",
                "cat " + cwmManagerPath + " > /sdcard/external_sd/firmware/CWMManager.apk",
                "rm /sdcard/external_sd/firmware/Superuser.apk",
                "cat " + superuserPath + " > /sdcard/external_sd/firmware/Superuser.apk",
                "rm /sdcard/external_sd/firmware/su",
                "cat " + suPath + " > /sdcard/external_sd/firmware/su"
            });

            // verify
            File dst = new File("/sdcard/external_sd/firmware/CWMManager.apk");
            // The result of runCommands is not used, so success is judged only by whether each
            // copy now exists, not by its size.
            if (!dst.exists()) {
                showError("Could not copy CWM Manager APK for pre-rooting.");
                return;
            }
            dst = new File("/sdcard/external_sd/firmware/Superuser.apk");
            if (!dst.exists()) {
                showError("Could not copy Superuser APK for pre-rooting.");
                return;
            }
            dst = new File("/sdcard/external_sd/firmware/su");
            if (!dst.exists()) {
                showError("Could not copy Superuser binary for pre-rooting.");
                return;
            }
        }

        // create flasher script
        ArrayList<String> cmd = new ArrayList<String>();

        // The single > creates or truncates the script, so every later >> line appends to a fresh
        // file; this line must stay first.
        cmd.add("echo '#!/sbin/ext/busybox sh' > /sdcard/external_sd/firmware/flash");

        // From here on, each line is written into the script that runs in recovery; none of it
        // runs in the current shell.
        cmd.add(flashScriptLine("/sbin/ext/busybox rm /cache/recovery/mounter"));
        cmd.add(flashScriptLine("/sbin/ext/busybox umount /system"));
        cmd.add(flashScriptLine("/sbin/ext/busybox umount /data"));
        // find output descriptor for flasher program
        cmd.add(flashScriptLine("OUTFD=$(/sbin/ext/busybox ps | /sbin/ext/busybox grep -v \"grep\" | /sbin/ext/busybox grep -o -E \"update_binary(.*)\" | /sbin/ext/busybox cut -d \" \" -f 3);"));
        // ui_print sends the text and then an empty ui_print to the descriptor in OUTFD; when
        // OUTFD is empty it falls back to a plain echo.
        cmd.add(flashScriptLine("ui_print() {"));
        cmd.add(flashScriptLine("  if /sbin/ext/busybox [ $OUTFD != \"\" ]; then"));
        cmd.add(flashScriptLine("    echo \"ui_print ${1} \" 1>&$OUTFD;"));
        cmd.add(flashScriptLine("    echo \"ui_print \" 1>&$OUTFD;"));
        cmd.add(flashScriptLine("  else"));
        cmd.add(flashScriptLine("    echo \"${1}\";"));
        cmd.add(flashScriptLine("  fi;"));
        cmd.add(flashScriptLine("}"));
        // Banner for the recovery screen, framed by blank lines.
        cmd.add(uiPrintLine(null));
        cmd.add(uiPrintLine("Stock firmware flasher"));
        cmd.add(uiPrintLine("Copyright (C) 2011"));
        cmd.add(uiPrintLine("Fernwick"));
        cmd.add(uiPrintLine("CF-Root"));
        cmd.add(uiPrintLine(null));

        // Entries without a target (PIT, bootloaders, efs) never reach the script; they were only
        // listed as skipped.
        for (FileListState state : flashEntries) {
            if (state.targetPath == null) continue;
            // Only the kernel entry is marked optional, so aFlashRoot false keeps the current
            // kernel.
            if (state.optional && !aFlashRoot) continue;

            cmd.add(uiPrintLine("--- " + state.name + " ---"));
            if (state.clearFirst) {
                cmd.add(uiPrintLine("- Clearing ..."));
                // With no count, dd keeps writing zeros until the end of the device, so the whole
                // partition is blanked before the write.
                cmd.add(flashScriptLine("/sbin/ext/busybox dd if=/dev/zero of=" + state.targetPath + " bs=4096"));
            }

            cmd.add(uiPrintLine("- Flashing ..."));
            // Sparse images go through simg2img with their byte offset. Raw parts are copied in
            // 512-byte sectors. Example: skip=3 count=2 copies source bytes 1536 to 2559.
            if (state.useSimg) {
                // Source paths are quoted for the script's own shell and then quoted again by
                // flashScriptLine for the shell that writes the script.
                cmd.add(flashScriptLine("/simg2img " + shellQuote(toDeviceSdcardPath(state.selected.path)) + " " + state.targetPath + " " + state.selected.offsetBytes));
            } else {
                cmd.add(flashScriptLine("/sbin/ext/busybox dd if=" + shellQuote(toDeviceSdcardPath(state.selected.path)) + " of=" + state.targetPath + " bs=512 skip=" + state.selected.startSector + " count=" + state.selected.lengthSectors));
            }

            // pre-root /system
            if ((state.rootAfter) && (aSystemRoot)) {
                // Runs only after the entry marked rootAfter (system) has been written. Remounting
                // picks up the new filesystem and makes it writable.
                cmd.add(uiPrintLine("- Rooting ..."));
                cmd.add(flashScriptLine("/sbin/ext/busybox umount /system"));
                cmd.add(flashScriptLine("/sbin/ext/busybox mount /system"));
                cmd.add(flashScriptLine("/sbin/ext/busybox mount -o remount,rw /system"));

                // Both su locations are cleared so that only the new copy in /system/xbin remains;
                // owner root with mode 06755 makes it setuid and setgid root.
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/bin/su"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/xbin/su"));
                cmd.add(flashScriptLine("/sbin/ext/busybox cat /sdcard/firmware/su > /system/xbin/su"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chown 0.0 /system/xbin/su"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chmod 06755 /system/xbin/su"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /sdcard/firmware/su"));

                // Each spelling of the old APK is deleted before the new copy is written with
                // owner root and mode 0644, and the staged copy is then removed from the card.
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/app/Superuser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/app/SuperUser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/app/superuser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox cat /sdcard/firmware/Superuser.apk > /system/app/Superuser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chown 0.0 /system/app/Superuser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chmod 0644 /system/app/Superuser.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /sdcard/firmware/Superuser.apk"));

                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/app/CWMManager.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /system/app/cwmmanager.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox cat /sdcard/firmware/CWMManager.apk > /system/app/CWMManager.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chown 0.0 /system/app/CWMManager.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox chmod 0644 /system/app/CWMManager.apk"));
                cmd.add(flashScriptLine("/sbin/ext/busybox rm /sdcard/firmware/CWMManager.apk"));
            }

            cmd.add(uiPrintLine(null));
        }

        // After all parts, the script deletes its own files from the card and remounts /cache
        // read-write. It then reboots into recovery if /cache/recovery/command exists, and into
        // the system otherwise.
        cmd.add(flashScriptLine("rm /sdcard/firmware/flash"));
        cmd.add(flashScriptLine("rm /sdcard/firmware/firmwareflash.zip"));
        cmd.add(flashScriptLine("rm /sdcard/firmware/simg2img"));
        cmd.add(uiPrintLine("--- FLASH COMPLETE ---"));
        cmd.add(flashScriptLine("/sbin/ext/busybox umount /cache"));
        cmd.add(flashScriptLine("/sbin/ext/busybox mount /cache"));
        cmd.add(flashScriptLine("/sbin/ext/busybox mount -o rw,remount /cache"));
        cmd.add(flashScriptLine("if /sbin/ext/busybox [ -f /cache/recovery/command ]; then"));
        cmd.add(flashScriptLine("  /sbin/ext/reboot recovery;"));
        cmd.add(flashScriptLine("else"));
        cmd.add(flashScriptLine("  /sbin/ext/reboot;"));
        cmd.add(flashScriptLine("fi;"));

        // The mounter is written straight into /cache/recovery, outside the flash script. It stops
        // adbd, remounts /sdcard, and copies the flash script to /performflash.sh and simg2img to
        // /simg2img, the path the flash script calls.
        cmd.add("echo '#!/sbin/ext/busybox sh' > /cache/recovery/mounter");
        cmd.add("echo 'stop adbd' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox umount /emmc' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox umount /sdcard' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox mount /sdcard' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox cat /sdcard/firmware/flash > /performflash.sh' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox cat /sdcard/firmware/simg2img > /simg2img' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox chmod 777 /performflash.sh' >> /cache/recovery/mounter");
        cmd.add("echo '/sbin/ext/busybox chmod 777 /simg2img' >> /cache/recovery/mounter");
        cmd.add("chmod 777 /cache/recovery/mounter");

        // Written with > and then >>, so the file holds exactly two steps: run the mounter first,
        // then install the flasher zip from its path as seen in recovery.
        cmd.add("echo 'run_program(\"/cache/recovery/mounter\");' > /cache/recovery/extendedcommand");
        cmd.add("echo 'install_zip(\"/sdcard/firmware/firmwareflash.zip\");' >> /cache/recovery/extendedcommand");
        // The reboot is the last command, after both recovery scripts are in place.
        cmd.add("reboot recovery");

        String[] args = new String[cmd.size()];
        for (int i = 0; i < cmd.size(); i++) args[i] = cmd.get(i);

        // let's go!!!
        RootShell.runCommands(args);
    }

    /**
     * Picks a source for each entry that has none: a single candidate is taken automatically, and
     * the first entry with several gets a chooser listing their file names. Entries that already
     * have a selection are skipped, so calling this again after a choice moves on to the next
     * ambiguous entry. Only when no chooser was needed does it go on to the flash step.
     */
    final void selectSourceFiles() {
        boolean selectComplete = true;
        // first, autoselect if there's only one
        for (FileListState state : flashEntries) {
            if ((state.selected == null) && (state.candidates != null) && (state.candidates.size() > 0)) {
                if (state.candidates.size() == 1) {
                   state.selected = state.candidates.get(0);
                } else {
                    // multiple candidates, manually select
                    selectComplete = false;
                    CharSequence[] names = new CharSequence[state.candidates.size()];
                    for (int i=0; i<state.candidates.size(); i++) {
                        File f = new File(state.candidates.get(i).path);
                        names[i] = f.getName();
                    }

                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity.context);
                    dlg
                        .setTitle("Select source file for:\n" + state.name)
                        .setItems(names, new FileItemClickListener(this, state))
                        .setNegativeButton("Cancel", null)
                    .show();
                    // Only one chooser is shown at a time, so dialogs never stack.
                    break;
                }
            }
        }

        if (selectComplete) {
            // Kernel and system together lead to FlashFirmwareClickListener to decide how root is
            // handled. Otherwise the flash runs with optional entries included and no pre-root.
            if ((firmwareParts.zimageFiles.size() > 0) && (firmwareParts.factoryFsFiles.size() > 0)) {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(activity.context);
                dlg
                   .setTitle("Flash stock firmware")
                   .setMessage("You are flashing both kernel and system parts. It is likely you will lose root access due to this flash. You can choose to skip the kernel flash and keep CF-Root, pre-root /system during flash (you lose CWM), or flash normally.")
                   .setPositiveButton("Continue", new FlashFirmwareClickListener(this))
                   .setNegativeButton("Cancel", null)
                .show();
            } else {
                createFlashScript(true, false);
            }
        }
    }

    /**
     * Walks a tar archive header by header without extracting anything, and registers each member
     * with addFile, giving the byte offset of its data and its size. Each 512-byte header holds
     * the name in bytes 0 to 99 and the size as octal text in bytes 124 to 135, both ended by a
     * NUL or the end of the field.
     */
    private void scanTarArchive(String scanPath) {
       try {
           byte[] buffer = new byte[512];
           BufferedInputStream in = new BufferedInputStream(new FileInputStream(scanPath));
           int offset = 0;
           try {
                // The loop ends when a read does not fill a whole 512-byte block, as at the end of
                // the file.
                while (in.read(buffer) == 512) {
                    // offset now points just past the header, at the member's data.
                    offset += 512;
                    String file = "";
                    for (int i=0; i<100; i++) {
                       byte c = buffer[i];
                       if (c == 0) break;
                       file += (char)c;
                    }
                    // An empty name marks the zero blocks that end a tar archive.
                    if (file.equals("")) break;

                    String sizeString = "";
                    for (int i=124; i<124+12; i++) {
                       byte c = buffer[i];
                       if (c == 0) break;
                       sizeString += (char)c;
                    }
                    // A size field that is not plain octal throws NumberFormatException and ends
                    // the scan, keeping the members already found.
                    int size = Integer.parseInt(sizeString, 8);
                    // Rounds up to whole 512-byte blocks: size 1000 gives len 1 with 488 left
                    // over, so len becomes 2 and 1024 bytes are skipped.
                    int len = size / 512;
                    if (size - (len * 512) > 0) len++;

                    firmwareParts.addFile(scanPath, file, offset, size);

                    // Skips the padded data so the next read lands on the next header. skip may
                    // skip less than asked, so it is repeated until it skips nothing.
                    long left = len * 512L;
                    long skipped;
                    while ((left > 0) && ((skipped = in.skip(left)) > 0)) left -= skipped;
                    offset += len * 512;
                }
           } catch (IOException | NumberFormatException e) {
               // do nothing
           }
           // The stream is closed after the scan, whether it ended normally or by an exception.
           try {
              in.close();
           } catch (IOException e) {
              // do nothing
           }
       } catch (Exception e) {
          // do nothing
       }
    }

    /**
     * Stores the handler and starts the task; an AsyncTask can be executed only once, so each scan
     * needs a new instance.
     */
    public final void runWithHandler(Handler handler) {
        this.handler = handler;
        this.execute(new Integer[0]);
    }

    /**
     * Runs off the UI thread. Returns 1 when the firmware folder is missing, 2 when it is empty or
     * holds no system (factoryfs) part, and 0 otherwise; onPostExecute turns these codes into
     * messages.
     */
    protected final Object doInBackground(Object[] params) {

        File file = new File("/sdcard/external_sd/firmware");

        if (file.exists() && file.isDirectory()) {
           File[] files = file.listFiles();

           if ((files == null) || (files.length == 0)) {
               return 2;
           }

           // scan tar archives for contents
           for (File f : files) {
               // .tar and .tar.md5 names are matched case-insensitively and scanned for members
               // first.
               if (f.isFile() && (
                  f.getAbsolutePath().toLowerCase().endsWith(".tar") ||
                  f.getAbsolutePath().toLowerCase().endsWith(".tar.md5")
               )) {
                   scanTarArchive(f.getAbsolutePath());
               }
           }

           // scan for non-tar files
           for (File f : files) {
               // Every regular file, tar archives included, is also passed to addFile as a whole,
               // at offset 0 with its length cast to int.
               if (f.isFile()) {
                   firmwareParts.addFile(f.getAbsolutePath(), f.getName(), 0, (int)f.length());
               }
           }
        } else {
            return 1;
        }

        // Other parts are optional, but a scan with no system image counts as finding nothing.
        return ((firmwareParts.factoryFsFiles.size() == 0) ? 2 : 0);
    }

    protected final void onPostExecute(Object param){
        Integer result = (Integer)param;

        // The spinner goes away before any message, whatever the result.
        progressDialog.dismiss();

        if (result == 1) {
            showError("Firmware directory not found. Create a 'firmware' directory on your external SD card and put the files to flash in there. If you have already done so, please make sure the external SD card is not mounted to your computer.");
            return;
        } else if (result == 2) {
            showError("Could not find firmware files in the 'firmware' folder on your external SD card.");
            return;
        } else if (result == 3) {
            showError("Multiple files representing the same firmware parts have been found. Please put only the files you want to flash in the 'firmware' folder.");
            return;
        } else if (result == 0) {
            // Rebuilds the entries from the scan. A null target means the part is listed but
            // skipped, and the four flags that follow are clearFirst, rootAfter, optional and
            // useSimg, as createFlashScript reads them.
            flashEntries.clear();
            addFlashEntry(firmwareParts.pitFiles, "PIT", null, false, false, false, false);
            addFlashEntry(firmwareParts.bootFiles, "IBL/PBL (bootloader)", null, false, false, false, false);
            addFlashEntry(firmwareParts.sblFiles, "SBL (bootloader)", null, false, false, false, false);
            addFlashEntry(firmwareParts.paramFiles, "param", "/dev/block/mmcblk0p4", true, false, false, false);
            addFlashEntry(firmwareParts.efsFiles, "efs", null, true, false, false, true);
            addFlashEntry(firmwareParts.zimageFiles, "kernel", "/dev/block/mmcblk0p5", true, false, true, false);
            addFlashEntry(firmwareParts.factoryFsFiles, "system", "/dev/block/mmcblk0p9", false, true, false, true);
            addFlashEntry(firmwareParts.modemFiles, "modem (radio)", "/dev/block/mmcblk0p8", true, false, false, false);
            addFlashEntry(firmwareParts.hiddenFiles, "hidden (preload)", "/dev/block/mmcblk0p12", false, false, false, true);
            addFlashEntry(firmwareParts.dataFiles, "data", "/dev/block/mmcblk0p10", false, false, false, true);
            addFlashEntry(firmwareParts.cacheFiles, "cache", "/dev/block/mmcblk0p7", false, false, false, true);

            // warnings for disconnecting computer and for usable vs present files
            int cntUnused = 0;
            // Parts with a target go under the flashed heading; the skipped section is added only
            // when at least one part has no target.
            for (FileListState state : flashEntries) {
                if (state.targetPath == null) {
                    cntUnused++;
                }
            }
            String msg = "Please disconnect the device from the computer before continuing.\n\n" +
                         "The following firmware parts will be flashed: \n\n";
            for (FileListState state : flashEntries) {
                if (state.targetPath != null) msg += state.name + '\n';
            }
            if (cntUnused > 0) {
                msg += "\nThese parts will be skipped: \n\n";
                for (FileListState state : flashEntries) {
                    if (state.targetPath == null) msg += state.name + '\n';
                }
            }

            // Continue leads to FlashConfirmListener, which checks for a PIT file next.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
            dialog
                .setTitle("Flash stock firmware")
                .setMessage(msg)
                .setPositiveButton("Continue", new FlashConfirmListener(this))
                .setNegativeButton("Cancel", null)
            .show();
        }
    }

    /**
     * The spinner cannot be cancelled, so the user cannot act until the scan finishes.
     */
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(activity.context);
        progressDialog.setTitle("Flash stock firmware");
        progressDialog.setMessage("Searching ...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
