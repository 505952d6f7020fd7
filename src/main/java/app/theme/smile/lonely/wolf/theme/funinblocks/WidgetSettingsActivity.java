/*
 * A preference screen that edits the weather sync settings and can act as the widget's
 * configuration screen. When opened with the configure action, onCreate records the widget id and
 * sets a cancelled result first. The Done button in the action bar and the other click listeners
 * all receive this activity. The public static accessors let those listener objects read and
 * change the activity's private fields and call its private methods. A location-update receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package app.theme.smile.lonely.wolf.theme.funinblocks;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Button;

import app.theme.weather.R;
import app.theme.weather.pref.WeatherLocationPreference;

import util.DoneClickListener;
import util.LocationSetClickListener;
import util.LocationUpdateReceiver;
import util.SettingsChangeListener;
import util.SyncForceClickListener;
import util.TempUnitClickListener;
import util.WeatherPrefs;

public class WidgetSettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the activity was started with the configure action.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private Preference.OnPreferenceChangeListener changeListener = null;

	/**
	 * Replaced from WeatherPrefs in buildPreferences. "C" selects the Celsius icon, and any other
	 * value selects the Fahrenheit one.
	 */
	private String tempUnit = "F";

	/**
	 * Created together with the activity and bound to it. It is only registered between onCreate
	 * and onDestroy.
	 */
	private BroadcastReceiver receiver = new LocationUpdateReceiver(this);

	public static String getTempUnit(WidgetSettingsActivity activity) {
		return activity.tempUnit;
	}

	/**
	 * Returns the value it stored, so a caller can assign and use it in one expression.
	 */
	public static String setTempUnit(WidgetSettingsActivity activity, String tempUnit) {
		activity.tempUnit = tempUnit;
		return tempUnit;
	}

	public static void openLocationSettings(WidgetSettingsActivity activity) {
		activity.openLocationSettings();
	}

	public static int getAppWidgetId(WidgetSettingsActivity activity) {
		return activity.appWidgetId;
	}

	public static void updateLocationSummary(WidgetSettingsActivity activity, String cityId) {
		activity.updateLocationSummary(cityId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent
					.getAction())) {
				appWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				// Set before any editing, so leaving without the Done path reports a cancelled
				// configuration for this widget id.
				setResult(Activity.RESULT_CANCELED, new Intent().putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
			}
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			setupActionBar(actionBar);
		}
		buildPreferences();
		registerReceiver(receiver, new IntentFilter(LocationUpdateReceiver.ACTION_LOCATION_UPDATE));
	}
	
	/**
	 * Shows the raw cityId as the summary. buildPreferences instead formats the stored location
	 * through WeatherLocationPreference.getLocationSummary.
	 */
	private void updateLocationSummary(String cityId)
	{
		Preference weatherLocationPreference = findPreference(getString(R.string.pref_key_weather_location));
		weatherLocationPreference.setSummary(cityId);
	}

	private void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		Button doneButton = (Button) getLayoutInflater().inflate(
				R.layout.include_ab_done, null);
		doneButton.setOnClickListener(new DoneClickListener(this));
		actionBar.setCustomView(doneButton);
	}

	/**
	 * The empty screen is set first so that addPreferencesFromResource appends the XML preferences
	 * to it. Every findPreference lookup below depends on that XML having been loaded.
	 */
	private void buildPreferences() {
		PreferenceScreen prefScreen = getPreferenceManager()
				.createPreferenceScreen(this);
		setPreferenceScreen(prefScreen);

		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(R.string.pref_header_data_sync);
		prefScreen.addPreference(category);
		addPreferencesFromResource(R.xml.pref_data_sync);

		Preference locationSetPreference = findPreference(getString(R.string.pref_key_location_set));
		// Hidden by default and added back at the end of the screen only when location is
		// disabled.
		prefScreen.removePreference(locationSetPreference);

		ListPreference syncFrequencyPreference = (ListPreference) findPreference(getString(R.string.pref_key_sync_frequency));

		Preference weatherLocationPreference = findPreference(getString(R.string.pref_key_weather_location));
		Preference tempUnitPreference = findPreference(getString(R.string.pref_key_temp_unit));
		
		Preference syncForcePreference = findPreference(getString(R.string.pref_key_sync_force));
		setupSyncForceClick(syncForcePreference);
		
		bindChangeListener(syncFrequencyPreference);
		bindChangeListener(weatherLocationPreference);
			
		tempUnit = WeatherPrefs.getTempUnit(getContentResolver());
		
		// The stored sync frequency must be one of the list's values. Otherwise findIndexOfValue
		// returns -1 and the getEntries() lookup throws.
		int frequencyIndex = syncFrequencyPreference.findIndexOfValue(WeatherPrefs.getSyncFrequency(getContentResolver()));
		syncFrequencyPreference.setSummary(syncFrequencyPreference.getEntries()[frequencyIndex]);
		syncFrequencyPreference.setValueIndex(frequencyIndex);
		weatherLocationPreference.setSummary(WeatherLocationPreference.getLocationSummary(getApplicationContext(), WeatherPrefs.getLocation(getContentResolver())));
		
		setupTempUnitClick(tempUnitPreference);
		
		
		// When location is disabled, this preference gets both the click listener that opens
		// settings and the shared change listener.
		if (!WeatherPrefs.isLocationEnabled(this)) {
			prefScreen.addPreference(locationSetPreference);
			setupLocationSetClick(locationSetPreference);
			bindChangeListener(locationSetPreference);

		}
		
		if ("C".equals(tempUnit))
		{
			tempUnitPreference.setIcon(R.drawable.temp_unit_c);
		}
		else 
		{
			tempUnitPreference.setIcon(R.drawable.temp_unit_f);
		}
	
	}
	
	private void setupTempUnitClick(Preference preference)
	{
		preference.setOnPreferenceClickListener(new TempUnitClickListener(this));
	}

	private void setupLocationSetClick(Preference preference) {
		preference.setOnPreferenceClickListener(new LocationSetClickListener(this));
		
	}
	
	private void openLocationSettings()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	
	private void setupSyncForceClick(Preference preference) {
		preference.setOnPreferenceClickListener(new SyncForceClickListener(this));
	}

	/**
	 * Every bound preference shares one SettingsChangeListener, which is created on first use.
	 */
	public void bindChangeListener(Preference preference) {
		if (changeListener == null) {
			ensureChangeListener();
		}
		preference.setOnPreferenceChangeListener(changeListener);
	}

	private void ensureChangeListener() {
		if (changeListener == null) {
			changeListener = new SettingsChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Errors are ignored, so a failure here, such as the receiver no longer being
			// registered, does not crash the teardown.
			unregisterReceiver(receiver);
		}
		catch (Exception e) {
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}
	
}
