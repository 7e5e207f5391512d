/*
 * Main menu screen. It first needs root; without root it shows only an error dialog and never sets
 * a preference screen. Otherwise it reads kernel properties, and on the GT-I9300 it reads a
 * recovery name from a block device, to set a single disabled flag. That flag decides which
 * categories and labels are built. File-based actions start SelectFileActivity with an "action"
 * extra (restore, delete, apk, update or kernel), while reboot, donate and follow entries use
 * their own click listeners.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends PreferenceActivity {
    
	/**
	 * Filled in by onCreate while it builds the screen. A category stays null when its condition
	 * is false, for example the kernels category on the GT-I9300.
	 */
	private PreferenceCategory backupCategory;
	private PreferenceCategory stockCategory;
	private PreferenceCategory apkCategory;
	private PreferenceCategory updatesCategory;
	private PreferenceCategory kernelsCategory;
	private PreferenceCategory rebootCategory;
	
	/**
	 * Set to this at the start of onCreate. showFollowDialog builds its dialogs with it, so it
	 * must be set before any follow dialog is shown.
	 */
	Context context;
	
	Handler handler = new Handler();
	/**
	 * Stays "" unless the GT-I9300 read finds a name. An empty value on that model disables backup
	 * and update features.
	 */
	private String recoveryName = "";
	
	/**
	 * With true it shows the first-run prompt with Twitter, Google Plus and "No thanks" buttons.
	 * With false it shows a plain two-item list with a Close button. Exceptions from show() are
	 * swallowed in both cases, so a dialog that cannot be shown does not break the caller.
	 */
	final void showFollowDialog(boolean addDoNotAskAgain) {
		if (addDoNotAskAgain) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("Follow me");
			alertDialog.setMessage(
				"Stay up to date with my developments, follow me on Twitter or Google Plus."
			);
			alertDialog.setPositiveButton("Twitter", new TwitterFollowListener(this));
			alertDialog.setNeutralButton("Google Plus", new GooglePlusListener(this));
			alertDialog.setNegativeButton("No thanks", new IgnoreClickListener(this));
			
			try {
				alertDialog.show();
			} catch (Exception ex) {}		
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("Follow me");
			alertDialog.setItems(
				new CharSequence[] { "Twitter", "Google Plus" }, 
				new FollowItemsListener(this)
			);
			alertDialog.setNegativeButton("Close", null);
			
			try {
				alertDialog.show();
			} catch (Exception ex) {}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("CWM Manager");
        
    	context = this;
    	
        if (!RootShell.isAvailable()) {
        	new AlertDialog.Builder(this)
        		.setTitle("CWM Manager")
        		.setMessage("CWM Manager needs SuperUser access to function ! If you have SU installed, make sure CWM Manager is not blocked, then reboot and try again.")
        		.setNeutralButton("OK", new NoSuDismissListener(this))
        		.show();        	
        } else {
        	// Both properties must match for features to stay on. customkernel.cf-root must equal
        	// "true" and customkernel.cwm.version must start with "5.", so a version of "4.3" or a
        	// missing property sets disabled.
        	boolean disabled = false;
        	String prop = DeviceUtils.getProp("customkernel.cf-root");
        	if (prop == null || !prop.equals("true")) {
        		disabled = true;
        	}
        	prop = DeviceUtils.getProp("customkernel.cwm.version");
        	if (prop == null || !prop.startsWith("5.")) {
        		disabled = true;
        	}

        	// check recovery on I9300
        	if (DeviceUtils.isGt9300()) {
        		// The root shell removes the old temp file and then copies the block device into
        		// it, because the app itself reads it afterwards with a plain FileInputStream.
        		String tmpFile = getFilesDir() + File.separator + "recovery.tmp";
        		
        		RootShell.runCommands(new String[] {
        			"rm " + tmpFile, 
        			"cat /dev/block/mmcblk0p6 > " + tmpFile
        		});

        		// search for string that identifies modified recovery
        		try {
        			// Takes 256 bytes at a fixed offset and copies bytes as chars up to the first
        			// zero byte. A missing file or failed read leaves recoveryName as "", which
        			// then counts as an unrecognised recovery.
        			byte[] buffer = new byte[256];
        			FileInputStream fin = new FileInputStream(tmpFile);
        			fin.skip(1792);
        			fin.read(buffer);
        			fin.close();
        			recoveryName = "";
        			for (int i = 0; i < buffer.length; i++) {
        				if (buffer[i] == 0) break;
        				recoveryName += (char)buffer[i];
        			}
        		} catch (Exception ex) {
        		}
        		// on I9300 the recovery check below decides instead of the kernel properties
        		disabled = false;
        	}
        	
        	// On the GT-I9300 disabled is always false at this point, so only the else branch can
        	// apply there. It sets disabled after its dialog so that the menu built below also
        	// hides the features.
        	if (disabled) {
        		new AlertDialog.Builder(this)
        			.setTitle("CWM Manager")
        			.setMessage("This version of CWM Manager should be used with CF-Root v5.0 or newer. It appears you are running a different kernel. Various features have been disabled.")
        			.setNeutralButton("OK", new DismissClickListener(this))
        			.show();
        	} else if (DeviceUtils.isGt9300() && recoveryName.equals("")) {
        		new AlertDialog.Builder(this)
	    			.setTitle("CWM Manager")
	    			.setMessage("This version of CWM Manager should be used with CF-CWM v1.1 or newer. It appears you are running a different recovery. Various features have been disabled.")
	    			.setNeutralButton("OK", new NoOpClickListener(this))
	    			.show();
	    			disabled = true;
        	}

            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
            
            String suffix = "";
            prop = DeviceUtils.getProp("customkernel.namedisplay");
            if (prop == null) {
            	if (DeviceUtils.isGt9300()) {
            		suffix = "Current recovery: " + recoveryName;
            	} else {
            		suffix = "Current kernel: Unknown";
            	}
            } else {
            	suffix = "Current kernel: " + prop;
            }

            Preference copyright = new Preference(this);
            // Adds " (Donated)" to the title when DonateChecker reports the donate package as
            // installed.
            copyright.setTitle("CWM Manager v3.60" + (DonateChecker.isDonateInstalled(this) ? " (Donated)" : ""));
            copyright.setSummary("Copyright (C) 2011-2012 - Example Developer" + (suffix.equals("") ? "" : "\n" + suffix));
            copyright.setKey("copyright");
            copyright.setEnabled(true);
            copyright.setOnPreferenceClickListener(new CopyrightClickListener(this));
            root.addPreference(copyright);
	        
	        // The reboot entries are always built. Only the first entry's wording changes with
	        // disabled: generic recovery mode instead of ClockWorkMod.
	        rebootCategory = PreferenceFactory.addCategory(this, root, "Reboot");
	        PreferenceFactory.addPreference(this, rebootCategory, disabled ? "Recovery mode" : "ClockWorkMod", disabled ? "Reboot into recovery mode" : "Reboot into ClockWorkMod recovery", new RebootPreferenceListener(this));
	        
	        PreferenceFactory.addPreference(this, rebootCategory, "Download mode", "Reboot into download mode", new DownloadModeListener(this));
	        PreferenceFactory.addPreference(this, rebootCategory, "Reboot", "Reboot normally", new RebootListener(this));
	        
	        if (!disabled) {
		        backupCategory = PreferenceFactory.addCategory(this, root, "Backups");
		        {
		    		// Stores a fresh timestamp name (year-month-day.hour.minute.second) under
		    		// "backupname" before the EditTextPreference with that key is created, so its
		    		// dialog opens with that text. setDefaultValue("default") only takes effect
		    		// when nothing is stored under the key.
		    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    		SharedPreferences.Editor editor = prefs.edit();
		    		editor.putString("backupname", (new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss")).format(Calendar.getInstance().getTime()));
		    		editor.commit();
		    		
		    		EditTextPreference name = new EditTextPreference(this);
		    		name.setTitle("Backup");
		    		name.setSummary("Create a new backup");
		    		name.setEnabled(true);
		    		name.setKey("backupname");
		    		name.setDefaultValue("default");
		    		name.setDialogTitle("Enter backup name");
		    		backupCategory.addPreference(name);
		    		// Changes to the entered backup name go to BackupNameChangeListener.
		    		name.setOnPreferenceChangeListener(new BackupNameChangeListener(this));
		        }
		    	{
		    		// SelectFileActivity is opened by explicit component with only an "action"
		    		// extra. With no "path" extra it treats the path as invalid and starts from
		    		// its default backup folders.
		    		Intent intent = new Intent();
		    		intent.setAction("android.intent.action.MAIN");
		    		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
			         intent.putExtra("action", "restore");
		    		PreferenceFactory.addPreference(this, backupCategory, "Restore", "Restore an existing backup", null).setIntent(intent);
		    	}
		    	{
		    		Intent intent = new Intent();
		    		intent.setAction("android.intent.action.MAIN");
		    		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
			         intent.putExtra("action", "delete");
		    		PreferenceFactory.addPreference(this, backupCategory, "Delete", "Delete existing backups", null).setIntent(intent);
		    	}
	        }
	        
	        // APK installing stays available even when disabled is set.
	        apkCategory = PreferenceFactory.addCategory(this, root, "APKs");
	    	{
	    		Intent intent = new Intent();
	    		intent.setAction("android.intent.action.MAIN");
	    		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
		         intent.putExtra("action", "apk");
	    		PreferenceFactory.addPreference(this, apkCategory, "Install APK", "Install an APK", null).setIntent(intent);
	    	}
	        
	        if (!disabled) {
		        updatesCategory = PreferenceFactory.addCategory(this, root, "Updates");
		    	{
		    		Intent intent = new Intent();
		    		intent.setAction("android.intent.action.MAIN");
		    		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
			         intent.putExtra("action", "update");
		    		PreferenceFactory.addPreference(this, updatesCategory, "Flash update", "Flash an update.zip", null).setIntent(intent);
		    	}
	        }
	        
	        // Kernel flashing is offered only on models other than the GT-I9300.
	        if (!DeviceUtils.isGt9300()) {
		        kernelsCategory = PreferenceFactory.addCategory(this, root, "Kernels");
		    	{
		    		Intent intent = new Intent();
		    		intent.setAction("android.intent.action.MAIN");
		    		intent.setComponent(new ComponentName("eu.chainfire.cfroot.cwmmanager", "eu.chainfire.cfroot.cwmmanager.SelectFileActivity"));
			         intent.putExtra("action", "kernel");
		    		PreferenceFactory.addPreference(this, kernelsCategory, "Flash kernel", "Flash a kernel", null).setIntent(intent);
		    	}
	        }
	        
	        // Stock firmware flashing needs both a supported setup and a model other than the
	        // GT-I9300.
	        if (!disabled && !DeviceUtils.isGt9300()) {
		        stockCategory = PreferenceFactory.addCategory(this, root, "Stock firmware");
		        PreferenceFactory.addPreference(this, stockCategory, "Flash stock firmware", "Flash stock firmware from Ext.SD with part selection and optional pre-rooting", new FirmwareListener(this));
	        }
	        
	        PreferenceCategory donateCategory = PreferenceFactory.addCategory(this, root, "Donate");
	        PreferenceFactory.addPreference(this, donateCategory, "Donate !", "Support my efforts\nPayPal: developer@mail.example", new DonationHelper(this));
	        PreferenceFactory.addPreference(this, donateCategory, "My apps on Google Play", "View all my apps on Google Play", new PlayStoreListener(this));
	        PreferenceFactory.addPreference(this, donateCategory, "Follow me on Twitter or G+", "Stay up to date with my developments", new FollowPreferenceListener(this));

	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        // The flag is written before the dialog is shown, so the first-run follow prompt
	        // appears only while "shown_follow" is unset. Later the menu entry is the only way to
	        // reach it.
	        if (prefs.getInt("shown_follow", 0) == 0) {
	        	prefs.edit().putInt("shown_follow", 1).commit();
	        	showFollowDialog(true);
	        }
	        
            // The screen is attached only after every category is added, and only on the
            // root-available branch.
            setPreferenceScreen(root);
        }
    }
}
