package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.theme.weather.R;

/**
 * The city the weather is shown for; left empty, the weather follows the device.
 */
public class WeatherLocationPreference extends EditTextPreference {

	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static CharSequence getLocationSummary(Context context, String location) {
		if (TextUtils.isEmpty(location)) {
			return context.getString(R.string.current_location);
		}
		return location;
	}
}
