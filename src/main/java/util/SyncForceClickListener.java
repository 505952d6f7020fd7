/*
 * Sends the sync-now broadcast when its preference is tapped. The intent names no component, so
 * any receiver registered for the action gets it.
 */
package util;

import android.content.Intent;
import android.preference.Preference;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;

/**
 * Asks the weather service to sync now.
 */
public class SyncForceClickListener implements Preference.OnPreferenceClickListener {

	/**
	 * Receivers must filter on exactly this action string.
	 */
	public static final String ACTION_SYNC_FORCE = "app.theme.weather.action.SYNC_FORCE";

	private WidgetSettingsActivity activity;

	public SyncForceClickListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.sendBroadcast(new Intent(ACTION_SYNC_FORCE));
		return true;
	}
}
