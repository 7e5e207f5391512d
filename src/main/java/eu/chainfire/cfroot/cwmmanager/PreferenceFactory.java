/*
 * Helpers that build preference-screen entries: addCategory creates a titled category and attaches
 * it to the root screen, and addPreference creates an enabled entry with a title and summary
 * inside a category, returning each new object.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public final class PreferenceFactory
{
	public static Preference addPreference(final Context context, final PreferenceCategory category, final String title, final String summary, final Preference.OnPreferenceClickListener listener)
	{
		final Preference pref = new Preference(context);
		pref.setTitle(title);
		pref.setSummary(summary);
		pref.setEnabled(true);

		// A null listener leaves the entry without a click handler.
		if (listener != null)
			pref.setOnPreferenceClickListener(listener);

		category.addPreference(pref);
		return pref;
	}

	public static PreferenceCategory addCategory(final Context context, final PreferenceScreen root, final String title)
	{
		final PreferenceCategory category = new PreferenceCategory(context);
		category.setTitle(title);
		root.addPreference(category);
		return category;
	}
}
