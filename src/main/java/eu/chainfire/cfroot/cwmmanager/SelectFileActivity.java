/*
 * File and folder browser for one action chosen by the intent's "action" extra: restore, delete,
 * update, kernel or apk. onCreate sets the mode flags and checks the "path" extra. An invalid path
 * is replaced by default backup or storage roots. Then it either starts a FileScanner with the
 * handler or, on a GT-I9300 flash action with no path, asks for internal or external SD first.
 * buildPreferenceScreen turns the folders and files lists into clickable rows. The confirm methods
 * build dialogs that pass the chosen path to the listener doing the work.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SelectFileActivity extends PreferenceActivity {
	
	Context context;
		
	/**
	 * One flag per action string. At most one is true because each compares the same action value.
	 */
	boolean restoreMode = false;
	boolean deleteMode = false;
	boolean updateMode = false;
	boolean kernelMode = false;
	boolean apkMode = false;
	boolean ready = false;
	
	/**
	 * True for update, kernel and apk. These modes list both files and folders, may show a ".."
	 * row, and count each folder's contents in its summary.
	 */
	boolean flashMode = false;
	
	String path = null;	
	String externalPath = null;
	
	/**
	 * True when the starting path was missing or was a top-level root. It then also keeps
	 * buildPreferenceScreen from adding a ".." parent row.
	 */
	boolean pathInvalid = false;
	
	/**
	 * Read by buildPreferenceScreen. Folders are listed after files, each with its own click
	 * listener.
	 */
	ArrayList<File> folders = new ArrayList<File>();
	ArrayList<File> files = new ArrayList<File>();
	
	Handler handler = new Handler();

	/**
	 * Hands the file to the system package installer through a VIEW intent with the APK MIME type.
	 */
	void installApk(String apkPath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	void confirmFlashUpdate(String updatePath, String name) {
		new AlertDialog.Builder(context)
			.setTitle("Flash update ?")
			.setMessage(name)
			.setPositiveButton("Flash", new InstallZipClickListener(this, updatePath))
			.setNegativeButton("Cancel", null)
			.show();
	}

	/**
	 * The chosen file and a fixed block device path are handed to CopyFileClickListener when Flash
	 * is pressed.
	 */
	void confirmFlashKernel(String kernelPath, String name) {
		new AlertDialog.Builder(context)
			.setTitle("Flash kernel ?")
			.setMessage(name)
			.setPositiveButton("Flash", new CopyFileClickListener(this, kernelPath, "/dev/block/mmcblk0p5"))
			.setNegativeButton("Cancel", null)
			.show();
	}

	/**
	 * selected is shared by MultiChoiceListener and RestoreRomClickListener, so ticks made in the
	 * dialog reach the restore action. Its order Kernel, System, Data, Cache matches the item
	 * list, and all four start checked. The dialog gets its own array for the initial check marks.
	 */
	void confirmRestore(String backupPath, String name) {
		boolean[] selected = { true, true, true, true };
		new AlertDialog.Builder(context)
			.setTitle("Restore backup ?\n" + name)
			.setMultiChoiceItems(new CharSequence[] {
					"Kernel", "System", "Data", "Cache"
				}, new boolean[] { true, true, true, true }, new MultiChoiceListener(this, selected))
			.setPositiveButton("Restore", new RestoreRomClickListener(this, selected, backupPath))
			.setNegativeButton("Cancel", null)
			.show();
	}

	void confirmDelete(String backupPath, String name) {
		new AlertDialog.Builder(context)
			.setTitle("Delete backup ?")
			.setMessage(name)
			.setPositiveButton("Delete", new DeleteBackupClickListener(this, backupPath))
			.setNegativeButton("Cancel", null)
			.show();
	}

	PreferenceScreen buildPreferenceScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		File parent = null;
		if (flashMode && !pathInvalid) {
			// The parent is put at index 0 so ".." is listed first. The identity check further
			// down uses this same object to tell it apart.
			parent = new File(path).getParentFile();
			folders.add(0, parent);
		}

		PreferenceCategory filesCategory = null;
		// Files and Folders headings appear only when both lists have entries. Otherwise rows go
		// straight onto the root screen.
		if (ready && flashMode && folders.size() > 0 && files.size() > 0) {
			filesCategory = PreferenceFactory.addCategory(this, root, "Files");
		}

		for (File file : files) {
			String filePath = file.getAbsolutePath();
			String fileName = file.getName();
			// Sizes show whole MB plus one truncated tenth. For example, 5,767,168 bytes gives mb
			// 5, with 524,288 bytes left over, and 524,288 / 104,857.6 = 5, so "5.5 MB".
			long mb = (long) Math.floor(file.length() / 1048576.0);
			long mbFraction = (long) Math.floor((file.length() - 1024L * mb * 1024L) / 104857.6);
			String size = mb + "." + mbFraction + " MB";

			Preference pref = new Preference(this);
			pref.setTitle(fileName);
			pref.setSummary(size);
			pref.setEnabled(true);
			pref.setOnPreferenceClickListener(new FileActionClickListener(this, filePath, fileName));
			if (filesCategory != null) {
				filesCategory.addPreference(pref);
			} else {
				root.addPreference(pref);
			}
		}

		PreferenceCategory foldersCategory = null;
		if (ready && flashMode && folders.size() > 0 && files.size() > 0) {
			foldersCategory = PreferenceFactory.addCategory(this, root, "Folders");
		}

		for (File folder : folders) {
			String folderPath = folder.getAbsolutePath();
			String folderName = folder.getName();
			String title;
			String summary;
			// Reference equality is used here, so only the object added above gets the ".." row. A
			// listed folder with the same path would still get a normal row.
			if (folder == parent) {
				title = "..";
				summary = "Parent folder";
			} else if (!restoreMode && !deleteMode) {
				title = folder.getName() + "/";
				long folderCount = 0;
				long fileCount = 0;
				// listFiles gives null for a folder that can't be read; it counts as empty.
				File[] children = folder.listFiles();
				if (children == null) children = new File[0];
				for (File child : children) {
					if (child.isDirectory()) {
						folderCount++;
					} else if (child.isFile()) {
						fileCount++;
					}
				}
				summary = folderCount + " folders, " + fileCount + " files";
			} else {
				title = folder.getName();
				// Backup age comes from the folder's last-modified time. For example, 90,000,000
				// ms gives 1 day, with 3,600,000 ms left, which is 1 hour.
				long age = Calendar.getInstance().getTimeInMillis() - folder.lastModified();
				long days = (long) Math.floor(age / 86400000.0);
				long hours = (long) Math.floor((age - 86400000L * days) / 3600000.0);

				// total size of the files directly inside the backup folder
				long totalSize = 0;
				// Only files directly inside the backup folder count towards its size; nested
				// folders add nothing.
				File[] children = folder.listFiles();
				if (children == null) children = new File[0];
				for (File child : children) {
					if (child.isFile()) {
						totalSize += child.length();
					}
				}
				long mb = (long) Math.floor(totalSize / 1048576.0);
				long mbFraction = (long) Math.floor((totalSize - 1024L * mb * 1024L) / 104857.6);
				String size = mb + "." + mbFraction;

				summary = days + " days, " + hours + " hours ago, " + size + " MB";
				// Internal paths are tested first. "/mnt/sdcard/clockworkmod/" also contains
				// "/sdcard/clockworkmod/", so the GT-I9300 internal card is tagged Int.SD, and
				// both external layouts are tagged Ext.SD.
				if (folderPath.contains("/sdcard/clockworkmod/")) {
					summary = summary + ", Int.SD";
				} else if (folderPath.contains("/sdcard/external_sd/clockworkmod/")) {
					summary = summary + ", Ext.SD";
				} else if (folderPath.contains("/extSdCard/clockworkmod/")) {
					summary = summary + ", Ext.SD";
				}
			}

			Preference pref = new Preference(this);
			pref.setTitle(title);
			pref.setSummary(summary);
			pref.setEnabled(true);
			pref.setOnPreferenceClickListener(new FolderActionClickListener(this, folderPath, folderName));
			if (foldersCategory != null) {
				foldersCategory.addPreference(pref);
			} else {
				root.addPreference(pref);
			}
		}

		return root;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras with an "action" string; without them these calls
        // throw.
        String action = getIntent().getExtras().getString("action");
        restoreMode = action.equals("restore");
        deleteMode = action.equals("delete");
        updateMode = action.equals("update");
        kernelMode = action.equals("kernel");
        apkMode = action.equals("apk");
        
    	ready = true;
        
        flashMode = updateMode || kernelMode || apkMode;
                
        path = getIntent().getExtras().getString("path");
        String originalPath = path;
        
        pathInvalid = false;
        
        // Each test runs only while no earlier one has matched. A path is invalid when it is null,
        // "", "/", or exactly a backup root (restore/delete) or storage root (other modes), with
        // or without a trailing slash. For example, restore with "/sdcard/clockworkmod/backup/" is
        // invalid and becomes the default root with no ".." row.
        if (!pathInvalid && path == null) pathInvalid = true;
        if (!pathInvalid && path != null && path.equals("")) pathInvalid = true;
        if (!pathInvalid && path != null && path.equals("/")) pathInvalid = true;
        if (!pathInvalid && path != null && (restoreMode || deleteMode) && 
        		(path.equals("/sdcard/clockworkmod/backup") ||
        		 path.equals("/sdcard/clockworkmod/backup/") ||
          		 path.equals("/mnt/sdcard/clockworkmod/backup") ||
      			 path.equals("/mnt/sdcard/clockworkmod/backup/") ||   	
        		 path.equals("/sdcard/external_sd/clockworkmod/backup") ||
        		 path.equals("/sdcard/external_sd/clockworkmod/backup/") ||
          		 path.equals("/mnt/sdcard/external_sd/clockworkmod/backup") ||
      			 path.equals("/mnt/sdcard/external_sd/clockworkmod/backup/") ||
      			 path.equals("/mnt/extSdCard/clockworkmod/backup") ||
      			 path.equals("/mnt/extSdCard/clockworkmod/backup/")
        		 )) pathInvalid = true;
        if (!pathInvalid && path != null && !(restoreMode || deleteMode) && 
        		(path.equals("/sdcard") ||
        		 path.equals("/sdcard/") ||
        		 path.equals("/mnt/sdcard") ||
        		 path.equals("/mnt/sdcard/") ||        		 
           		 path.equals("/sdcard/external_sd") ||
        		 path.equals("/sdcard/external_sd/") ||       		 
        		 path.equals("/mnt/sdcard/external_sd") ||
        		 path.equals("/mnt/sdcard/external_sd/") ||      			 
        		 path.equals("/mnt/extSdCard") ||
        		 path.equals("/mnt/extSdCard/")
        		 )) pathInvalid = true;
        
        if (pathInvalid) {
        	// Backup modes get an internal and an external backup folder. Flash modes on the
        	// GT-I9300 keep the invalid path unchanged, since the location picker below supplies
        	// one.
        	if (restoreMode || deleteMode) {
	        	if (DeviceUtils.isGt9300()) {
	        		path = "/mnt/sdcard/clockworkmod/backup";
	        		externalPath = "/mnt/extSdCard/clockworkmod/backup";
	        	} else {
	        		path = "/sdcard/clockworkmod/backup";
	        		externalPath = "/sdcard/external_sd/clockworkmod/backup";
	        	}
        	} else {
	        	if (!DeviceUtils.isGt9300()) {
	        		path = "/sdcard";
	        		externalPath = null;
	        	}
        	}
        }
        
        if (restoreMode) setTitle("CWM Manager - Restore backup");
        if (deleteMode) setTitle("CWM Manager - Delete backup");
        if (updateMode) setTitle("CWM Manager - Flash update");
        if (kernelMode) setTitle("CWM Manager - Flash kernel");
        if (apkMode) setTitle("CWM Manager - Install APK");
        
    	context = this;
      
    	// Scanning starts right away except for a GT-I9300 flash action that arrived without a
    	// path. That case uses originalPath, because path may already have been replaced.
    	if (!DeviceUtils.isGt9300() || (originalPath != null && !originalPath.equals("")) || !(updateMode || kernelMode || apkMode)) {
    		new FileScanner(this).start(handler);
    	} else {
    		// The relaunch intent targets this same activity with the same action.
    		// SdCardPickerClickListener receives it to add the chosen location.
    		Intent me = new Intent();
    		me.setAction("android.intent.action.MAIN");
    		me.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
    		if (updateMode) me.putExtra("action", "update");
    		if (kernelMode) me.putExtra("action", "kernel");
    		if (apkMode) me.putExtra("action", "apk");

        	
    		// The picker cannot be cancelled by back or outside touches, so the user must pick a
    		// card or press Cancel, which goes to FinishClickListener.
    		new AlertDialog.Builder(context)
    			.setTitle("Select location")
    			.setItems(new CharSequence[] {
        				"Internal SD", "External SD"
        			}, new SdCardPickerClickListener(this, me))
    			.setNegativeButton("Cancel", new FinishClickListener(this))
    			.setCancelable(false)
    			.show();
    	}
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The activity finishes whenever it stops being visible, for example once installApk opens
		// the installer, so it is not returned to later.
		finish();
	}

}
