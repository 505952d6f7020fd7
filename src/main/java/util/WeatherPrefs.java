/*
 * Reads and writes the weather service's settings as strings in Settings.System under fixed keys.
 * Each getter returns its default while its key has no value. Location counts as on when the
 * network or GPS provider is enabled.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The weather settings, kept in Settings.System where the weather service reads them.
 */
public class WeatherPrefs {

	/**
	 * The weather service reads these exact key names, so renaming one breaks the link.
	 */
	private static final String KEY_TEMP_UNIT = "weather_temp_unit";
	private static final String KEY_SYNC_FREQUENCY = "weather_sync_frequency";
	private static final String KEY_LOCATION = "weather_location";

	public static String getTempUnit(ContentResolver resolver) {
		// With nothing stored, the unit reads as "F".
		return get(resolver, KEY_TEMP_UNIT, "F");
	}

	public static void setTempUnit(ContentResolver resolver, String tempUnit) {
		// Writing Settings.System needs the WRITE_SETTINGS permission on the device.
		Settings.System.putString(resolver, KEY_TEMP_UNIT, tempUnit);
	}

	/**
	 * In minutes; the default is one of pref_sync_frequency_values.
	 */
	public static String getSyncFrequency(ContentResolver resolver) {
		return get(resolver, KEY_SYNC_FREQUENCY, "60");
	}

	public static void setSyncFrequency(ContentResolver resolver, String frequency) {
		Settings.System.putString(resolver, KEY_SYNC_FREQUENCY, frequency);
	}

	/**
	 * Empty for the device's current location.
	 */
	public static String getLocation(ContentResolver resolver) {
		return get(resolver, KEY_LOCATION, "");
	}

	public static void setLocation(ContentResolver resolver, String location) {
		Settings.System.putString(resolver, KEY_LOCATION, location);
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Either provider enabled counts as on; only both off gives false.
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private static String get(ContentResolver resolver, String key, String defaultValue) {
		String value = Settings.System.getString(resolver, key);
		// Only a missing value (null) falls back to the default; a stored empty string is returned
		// as it is.
		return value == null ? defaultValue : value;
	}
}
