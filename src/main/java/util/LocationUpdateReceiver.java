/*
 * Passes the city id from a location update broadcast to the settings activity it was built with,
 * which shows it as the location summary.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;

/**
 * Shows the city that the weather service has located.
 */
public class LocationUpdateReceiver extends BroadcastReceiver {

	/**
	 * The sender and this receiver must use exactly these action and extra strings.
	 */
	public static final String ACTION_LOCATION_UPDATE = "app.theme.weather.action.LOCATION_UPDATE";
	public static final String EXTRA_CITY_ID = "city_id";

	private WidgetSettingsActivity activity;

	public LocationUpdateReceiver(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra arrives as null and is passed on as it is.
		WidgetSettingsActivity.updateLocationSummary(activity,
				intent.getStringExtra(EXTRA_CITY_ID));
	}
}
