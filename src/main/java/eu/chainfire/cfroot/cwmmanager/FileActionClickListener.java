/*
 * Preference click handler that acts on one chosen file according to the activity's mode flags,
 * checked in the order update, kernel, APK; the first flag set wins, and with none set the click
 * does nothing.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.preference.Preference;

final class FileActionClickListener implements Preference.OnPreferenceClickListener
{
	final SelectFileActivity activity;

	private final String path;
	private final String name;


	FileActionClickListener(final SelectFileActivity activity, final String path, final String name)
	{
		super();

		this.activity = activity;
		this.path = path;
		this.name = name;
	}

	public final boolean onPreferenceClick(final Preference preference)
	{
		if (activity.updateMode)     activity.confirmFlashUpdate(path, name);
		else if (activity.kernelMode) activity.confirmFlashKernel(path, name);
		else if (activity.apkMode)    activity.installApk(path);
		return false;
	}
}
