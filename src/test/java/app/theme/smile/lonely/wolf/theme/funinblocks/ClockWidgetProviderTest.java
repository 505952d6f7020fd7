/*
 * Drives the clock widget end to end under Robolectric. Each test sends sticky battery or time
 * broadcasts, places a widget the way the system would and starts the service it asks for. It then
 * checks the battery icon colour drawn into the widget image, the hour and weekday strings in the
 * shared DateTimeHelper, and what a tap or a removal starts. The icon is matched by comparing one
 * pixel of the widget bitmap with a pixel of the expected bucket drawable.
 */
package app.theme.smile.lonely.wolf.theme.funinblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import util.DateTimeHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the widget manager; it plays the home screen that holds placed widgets and their
	 * views.
	 */
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

	private ServiceController<WidgetUpdateService> service;

	/** Places a widget and starts the service that it asks for, as the system would. */
	private int place() {
		// createWidget runs the provider as a home screen would, and the provider asks for the
		// service. Robolectric only records that start, so the recorded intent is taken and the
		// service is built and created by hand, which registers its receiver.
		int widgetId = host.createWidget(ClockWidgetProvider.class, R.layout.widget_main_3);
		service = Robolectric.buildService(WidgetUpdateService.class,
				shadowOf(app).getNextStartedService()).create();
		return widgetId;
	}

	private void broadcast(Intent intent) {
		// Sticky, so a battery state sent before the service exists still reaches its receiver
		// once it registers. Idling the main looper delivers the broadcast before the next
		// assertion.
		app.sendStickyBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent battery(int level, int scale) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale);
	}

	/** The colour at the centre of the battery icon in the widget's image. */
	private int iconColor(int widgetId) {
		ImageView image = host.getViewFor(widgetId).findViewById(R.id.widget_3);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(233, 323);
	}

	private int bucketColor(int drawable) {
		// Decodes the expected drawable and takes its top-left pixel as the colour of that bucket.
		return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	@Test
	public void placedWidgetShowsTimeAndBatteryAndOpensSettings() {
		// 24-hour mode, so the hour matches the HH pattern.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		broadcast(battery(50, 200));
		int widgetId = place();

		// The level is level*100/scale: 50*100/200 = 25, which falls in the 30 bucket.
		assertEquals(25, ClockWidgetProvider.batteryLevel);
		assertEquals(bucketColor(R.drawable.baterry_30), iconColor(widgetId));
		assertEquals(now("HH"), DateTimeHelper.getInstance().getHour());
		assertEquals(now("EEEE"), DateTimeHelper.getInstance().getDayOfWeek());

		// A full battery, 100*100/100 = 100, redraws the placed widget with the 100 bucket.
		broadcast(battery(100, 100));
		assertEquals(bucketColor(R.drawable.baterry_100), iconColor(widgetId));

		// A tap on the clock fires the click intent, which starts the settings screen.
		host.getViewFor(widgetId).findViewById(R.id.widget_clock_3).performClick();
		assertEquals(WidgetSettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeTickRedrawsInTwelveHourModeWithTheLastLevelAndBucketEdges() {
		// 10 percent still shows the 10 bucket while 11 moves to the 20 bucket, which pins the
		// edge between them.
		broadcast(battery(10, 100));
		int widgetId = place();
		assertEquals(bucketColor(R.drawable.baterry_10), iconColor(widgetId));

		broadcast(battery(11, 100));
		// 12-hour mode is set before the tick. The tick redraws with the last level, 11, and
		// afterwards the hour follows hh and the AM/PM marker is read.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(bucketColor(R.drawable.baterry_20), iconColor(widgetId));
		assertEquals(now("hh"), DateTimeHelper.getInstance().getHour());
		assertEquals(now("a"), DateTimeHelper.getInstance().getAmPm());
	}

	@Test
	public void removingTheLastWidgetStopsTheServiceAndPlacingOneDrawsAgain() {
		broadcast(battery(60, 100));
		int first = place();
		// Sending ACTION_APPWIDGET_DISABLED to the provider plays the removal of the last widget,
		// and the provider stops the service.
		host.getAppWidgetProviderFor(first).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop, so the service is destroyed by hand, which
		// unregisters its receiver.
		service.destroy();

		// Placing again must start the service anew. The sticky battery state still holds 60
		// percent, so the new widget shows the 60 bucket at once.
		int second = place();
		assertEquals(bucketColor(R.drawable.baterry_60), iconColor(second));
		ImageView image = host.getViewFor(second).findViewById(R.id.widget_3);
		// The image must still be a live bitmap after the first service was destroyed and a new
		// one drew.
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}
}
