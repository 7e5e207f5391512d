/*
 * Static device helpers that other classes call. extractAsset copies an app asset into private
 * storage. getProp reads a system property through the root shell, and isGt9300 uses it once to
 * detect the GT-I9300 model. That cached answer then decides how the path-mapping methods rewrite
 * storage paths.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public final class DeviceUtils {
	/**
	 * Every directory part of the asset name is dropped, so "scripts/tool.sh" becomes
	 * filesDir/tool.sh. Any stale copy is deleted before the copy is made. Any exception gives ""
	 * instead of a path, so callers must check for the empty string.
	 */
	public static String extractAsset(Context context, String assetFileName) {
		String localFile = "";
		try {			
			String safe = assetFileName;
			while (safe.indexOf("/") >= 0) {
				safe = safe.substring(safe.indexOf("/") + 1);
			}
			localFile = context.getFilesDir() +  File.separator + safe;
			
			File lf = new File(localFile);
			if (lf.exists()) {
				lf.delete();
			}
			
			lf = new File(localFile);
			if (!lf.exists()) {
				InputStream iS = context.getAssets().open(assetFileName);
				FileOutputStream oS = new FileOutputStream(localFile);			
				try {
					byte[] buffer = new byte[4096];
					while(iS.available() > 0) {
						oS.write(buffer, 0, iS.read(buffer, 0, buffer.length));
					}						
				} finally {
					oS.close();				
					iS.close();
				}
			}
		} catch (Exception ex) {
			localFile = "";
		}
		return localFile;
	}

	/**
	 * Runs "getprop <key>" through RootShell and keeps only the first output line, trimmed. It
	 * gives null when there is no output or when that line is blank, so callers can treat "unset"
	 * and "empty" the same way.
	 */
	public static String getProp(String key) {
		String value = null;
		
		List<String> ret = RootShell.runCommand("getprop " + key);
		
		if (ret != null && ret.size() > 0) {
			value = ret.get(0).trim();
			if (value.equals("")) value = null; 
		}
		
		return value;
	}

	/**
	 * Null means the model has not been checked yet. After the first call it holds the result, so
	 * the root shell runs getprop only once per process.
	 */
	private static Boolean cachedGt9300 = null;
	public static boolean isGt9300() {
		if (cachedGt9300 == null) {
			cachedGt9300 = false;
			String model = DeviceUtils.getProp("ro.product.model"); 
			if (model != null && model.startsWith("GT-I9300")) cachedGt9300 = true;
		}
		return cachedGt9300;
	}
	
	// get the SD card partition from a path
	public static String getSdPartition(String path) {
		String partition = null;
		if (path != null) {
			// The external-card test must come first, because "/sdcard/external_sd/" also contains
			// "/sdcard/". With the tests the other way round, external paths would map to the
			// internal partition.
			if (path.contains("/sdcard/external_sd/")) {
				partition = "/dev/block/mmcblk1p1";
			} else if (path.contains("/sdcard/")) {
				partition = "/dev/block/mmcblk0p11";
			}
		}
		return partition;
	}
	
	// map an Android storage path to its /emmc/ or /sdcard/ counterpart
	public static String toEmmcPath(String path) {
		if (path == null) {
			return null;
		}
		
		// String.replace rewrites every occurrence, not just the prefix. On other models
		// "/sdcard/external_sd/a.zip" becomes "/emmc/a.zip", and a path matching no rule is
		// returned unchanged.
		if (DeviceUtils.isGt9300()) {
			if (path.contains("/mnt/sdcard/")) {
				return path.replace("/mnt/sdcard/", "/emmc/");
			} else if (path.contains("/mnt/extSdCard/")) {
				return path.replace("/mnt/extSdCard/", "/sdcard/");
			}			
		} else {
			if (path.contains("/sdcard/external_sd/")) {
				return path.replace("/sdcard/external_sd/", "/emmc/");
			} else if (path.contains("/sdcard/")) {
				return path.replace("/sdcard/", "/emmc/");
			}
		}
		
		return path;
	}

	// map an Android storage path to its /emmc/ or /sdcard/ counterpart, external SD to /sdcard/
	public static String toInternalPath(String path) {
		if (path == null) {
			return null;
		}

		if (DeviceUtils.isGt9300()) {
			if (path.contains("/mnt/sdcard/")) {
				return path.replace("/mnt/sdcard/", "/emmc/");
			} else if (path.contains("/mnt/extSdCard/")) {
				return path.replace("/mnt/extSdCard/", "/sdcard/");
			}			
		} else {
			// This differs from toEmmcPath only here: the external card maps to /sdcard/, so
			// "/sdcard/external_sd/a.zip" becomes "/sdcard/a.zip".
			if (path.contains("/sdcard/external_sd/")) {
				return path.replace("/sdcard/external_sd/", "/sdcard/");
			} else if (path.contains("/sdcard/")) {
				return path.replace("/sdcard/", "/emmc/");
			}
		}
		
		return path;
	}
}
