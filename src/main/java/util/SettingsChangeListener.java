/*
 * Reacts to preference changes: the branch is picked by comparing the preference key with the keys
 * from resources, then the value is written to WeatherPrefs and shown as the summary. Other keys
 * are left alone but still accepted.
 */
package util;

import android.preference.ListPreference;
import android.preference.Preference;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;
import app.theme.weather.R;
import app.theme.weather.pref.WeatherLocationPreference;

/**
 * Stores a changed sync frequency or location and shows it as the summary.
 */
public class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

	private WidgetSettingsActivity activity;

	public SettingsChangeListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue must not be null; toString() gives the string that is stored.
		String value = newValue.toString();
		String key = preference.getKey();
		if (activity.getString(R.string.pref_key_sync_frequency).equals(key)) {
			ListPreference listPreference = (ListPreference) preference;
			WeatherPrefs.setSyncFrequency(activity.getContentResolver(), value);
			// The summary is the entry shown for the value, so "360" gives "6 hours". A value
			// missing from the entry values makes findIndexOfValue return -1, and the array lookup
			// then throws.
			listPreference.setSummary(listPreference.getEntries()[listPreference
					.findIndexOfValue(value)]);
		} else if (activity.getString(R.string.pref_key_weather_location).equals(key)) {
			WeatherPrefs.setLocation(activity.getContentResolver(), value);
			// An empty location shows the current-location text instead of a blank summary.
			preference.setSummary(WeatherLocationPreference.getLocationSummary(
					activity, value));
		}
		// Returning true lets the preference keep the new value.
		return true;
	}
}
