/*
 * Opens the widget configure screen for widget id 7 under Robolectric and exercises each settings
 * entry by calling its click or change listener directly. It then checks what landed in
 * WeatherPrefs, the summaries and icons shown, the activity result, and the intents and broadcasts
 * sent. Shared state lives in Settings.System through WeatherPrefs, so values the screen should
 * read at start are written before open().
 */
package app.theme.smile.lonely.wolf.theme.funinblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.LocationUpdateReceiver;
import util.SyncForceClickListener;
import util.WeatherPrefs;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsActivityTest {

	/**
	 * The tests read and write Settings.System through this resolver, and the screen sees the same
	 * values.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static WidgetSettingsActivity open() {
		// setup() runs the activity through create, start and resume, so the preferences exist
		// when a test looks them up.
		return Robolectric.buildActivity(WidgetSettingsActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
	}

	private static Preference find(WidgetSettingsActivity activity, int key) {
		// Preferences are found by the string resource that holds their key; a missing entry gives
		// null.
		return activity.findPreference(activity.getString(key));
	}

	private static void click(WidgetSettingsActivity activity, int key) {
		Preference preference = find(activity, key);
		// Calls the listener directly instead of tapping, so the entry must have one set; a null
		// listener throws.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static void change(WidgetSettingsActivity activity, int key, String value) {
		Preference preference = find(activity, key);
		// Skips the preference's own storing of the value, so only what the listener does is
		// checked.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void resultStaysCancelledUntilDoneReturnsTheWidgetId() {
		WidgetSettingsActivity activity = open();
		assertEquals("Weather", activity.getPreferenceScreen().getPreference(0).getTitle());
		// The screen starts with a cancelled result, so backing out without Done leaves the widget
		// unconfirmed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// Tapping Done turns the result to OK, returns id 7 and starts the update service.
		activity.getActionBar().getCustomView().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(WidgetUpdateService.class.getName(), shadowOf(activity)
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void summariesShowAndStoreFrequencyAndLocation() {
		// Written before open() so the screen reads them for its first summaries: "180" shows as
		// "3 hours".
		WeatherPrefs.setSyncFrequency(resolver, "180");
		WeatherPrefs.setLocation(resolver, "Paris");
		WidgetSettingsActivity activity = open();
		assertEquals("3 hours", find(activity, R.string.pref_key_sync_frequency).getSummary());
		assertEquals("Paris", find(activity, R.string.pref_key_weather_location).getSummary());

		// A change stores the raw value and shows its entry: "360" becomes "6 hours".
		change(activity, R.string.pref_key_sync_frequency, "360");
		assertEquals("6 hours", find(activity, R.string.pref_key_sync_frequency).getSummary());
		assertEquals("360", WeatherPrefs.getSyncFrequency(resolver));
		change(activity, R.string.pref_key_weather_location, "Oslo");
		assertEquals("Oslo", find(activity, R.string.pref_key_weather_location).getSummary());
		// An empty location is stored as empty, and the summary falls back to the current-location
		// text.
		change(activity, R.string.pref_key_weather_location, "");
		assertEquals("Current location", find(activity, R.string.pref_key_weather_location).getSummary());
		assertEquals("", WeatherPrefs.getLocation(resolver));
	}

	@Test
	public void tempUnitSwitchesToCAndBackToFWithItsIcon() {
		WidgetSettingsActivity activity = open();
		Preference unit = find(activity, R.string.pref_key_temp_unit);
		// With no unit stored, the entry starts with the F icon, matching the "F" default in
		// WeatherPrefs.
		assertEquals(R.drawable.temp_unit_f, shadowOf(unit.getIcon()).getCreatedFromResId());

		// Each click flips the unit, F to C and then back to F, and WeatherPrefs and the icon
		// follow.
		click(activity, R.string.pref_key_temp_unit);
		assertEquals("C", WeatherPrefs.getTempUnit(resolver));
		assertEquals(R.drawable.temp_unit_c, shadowOf(unit.getIcon()).getCreatedFromResId());
		click(activity, R.string.pref_key_temp_unit);
		assertEquals("F", WeatherPrefs.getTempUnit(resolver));
		assertEquals(R.drawable.temp_unit_f, shadowOf(unit.getIcon()).getCreatedFromResId());
	}

	@Test
	public void syncNowAndLocationUpdateTalkToTheWeatherService() {
		WidgetSettingsActivity activity = open();
		click(activity, R.string.pref_key_sync_force);
		// The first broadcast recorded for the app must be the sync-now action.
		assertEquals(SyncForceClickListener.ACTION_SYNC_FORCE,
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

		// A location update like the one the weather service sends. Once the looper idles, the
		// receiver has put the raw city id into the summary.
		activity.sendBroadcast(new Intent(LocationUpdateReceiver.ACTION_LOCATION_UPDATE)
				.putExtra(LocationUpdateReceiver.EXTRA_CITY_ID, "2643743"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2643743", find(activity, R.string.pref_key_weather_location).getSummary());
	}

	@Test
	public void locationSetEntryShowsOnlyWhileLocationIsOff() {
		// With location on, the entry that opens location settings is absent.
		assertNull(find(open(), R.string.pref_key_location_set));

		// Location is turned off before opening, so the screen adds the entry, and its click
		// starts the system location source settings.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		WidgetSettingsActivity activity = open();
		click(activity, R.string.pref_key_location_set);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
