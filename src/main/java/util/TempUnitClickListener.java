/*
 * Toggles the temperature unit on each tap: it reads the activity's current unit, stores the other
 * one both on the activity and in WeatherPrefs, and swaps the icon to match.
 */
package util;

import android.preference.Preference;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;
import app.theme.weather.R;

/**
 * Switches the temperature unit between C and F.
 */
public class TempUnitClickListener implements Preference.OnPreferenceClickListener {

	private WidgetSettingsActivity activity;

	public TempUnitClickListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Any value other than "C", including null, becomes "C". So "F" gives "C", and "C" gives
		// "F".
		String tempUnit = "C".equals(WidgetSettingsActivity.getTempUnit(activity)) ? "F" : "C";
		WidgetSettingsActivity.setTempUnit(activity, tempUnit);
		// Both stores get the same value so the activity and the weather service agree.
		WeatherPrefs.setTempUnit(activity.getContentResolver(), tempUnit);
		preference.setIcon("C".equals(tempUnit) ? R.drawable.temp_unit_c
				: R.drawable.temp_unit_f);
		return true;
	}
}
