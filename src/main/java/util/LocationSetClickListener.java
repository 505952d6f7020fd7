/*
 * Opens the system location settings when its preference is tapped, through the settings
 * activity's static helper and the activity it was built with.
 */
package util;

import android.preference.Preference;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;

public class LocationSetClickListener implements Preference.OnPreferenceClickListener {

	private WidgetSettingsActivity activity;

	public LocationSetClickListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		WidgetSettingsActivity.openLocationSettings(activity);
		// Returning true marks the click as handled.
		return true;
	}
}
