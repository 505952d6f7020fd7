package app.theme.smile.lonely.wolf.theme.funinblocks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Keeps the widget current while it runs: a battery broadcast redraws it with the new level, a
 * time broadcast with the last one.
 */
public class WidgetUpdateService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				ClockWidgetProvider.updateWidget(context, level * 100 / scale);
			} else {
				ClockWidgetProvider.updateWidget(context,
						ClockWidgetProvider.batteryLevel);
			}
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, WidgetUpdateService.class));
	}

	/**
	 * The battery broadcast is sticky, so registering delivers the current level at once.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
