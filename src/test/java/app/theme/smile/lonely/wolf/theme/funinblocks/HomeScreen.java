/*
 * Runs the app once on a simulated device and saves what it draws: the widget placed at 76 percent
 * battery and the configure screen. It then taps Done and prints the result code, the returned
 * widget id and whether the screen is finishing. Its nested shadow lets the widget host show
 * updates that the provider sends for its whole component.
 */
package app.theme.smile.lonely.wolf.theme.funinblocks;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the home screen and the system around the app: places a widget, runs the service that
 * it asks for, then opens the configure screen for it and taps Done. Run by the README's start
 * command; the pictures land in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// Placing the widget makes the provider start the update service; Robolectric only records
		// that start.
		int widgetId = host.createWidget(ClockWidgetProvider.class, R.layout.widget_main_3);

		Intent service = shadowOf(app).getNextStartedService();
		// The recorded intent builds the real service. create() registers its receiver, and
		// startCommand delivers the start with flags 0 and start id 1, as the system would.
		Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);
		// Sent after the service has registered, so the battery change goes straight to its
		// receiver: 76*100/100 = 76 percent. The looper idle below delivers it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();

		ImageView image = host.getViewFor(widgetId).findViewById(R.id.widget_3);
		// The widget's image view holds a BitmapDrawable, and its bitmap is written out as a PNG.
		save(((BitmapDrawable) image.getDrawable()).getBitmap(), "target/widget.png");

		// Opened with the configure action and the placed widget's id, as a home screen does after
		// placing a configurable widget.
		WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		View screen = activity.getWindow().getDecorView();
		// A bitmap the size of the window, drawn by the decor view, gives a screenshot without a
		// real display.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "target/settings.png");

		// The action bar's custom view is the Done button; tapping it sets the result and finishes
		// the activity.
		activity.getActionBar().getCustomView().performClick();
		Intent result = shadowOf(activity).getResultIntent();
		// Prints -1 as the widget id if the result carries no id.
		System.out.println("settings result: "
				+ (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
				+ " for widget " + result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
				+ ", finishing: " + activity.isFinishing());
		System.out.println("pictures: target/widget.png, target/settings.png");
	}

	/**
	 * Robolectric's widget host shows updates by widget id only; the provider updates all its
	 * widgets by ComponentName. Set as a shadow in robolectric.properties.
	 */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Resolves the provider to the ids placed for it and forwards to the per-id update,
			// which the host does show.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		// try-with-resources closes the stream even when compress throws. PNG is lossless, so the
		// quality value 100 is ignored. A missing target/ directory makes the open throw.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
