/*
 * Builds the pending intent that a tap on the widget fires, which starts the settings screen in a
 * new task.
 */
package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;

public class ClickIntentHelper {

	/**
	 * A tap on the widget opens the settings screen.
	 */
	public static PendingIntent getClickIntent(Context context) {
		Intent intent = new Intent(context, WidgetSettingsActivity.class);
		// The activity is started from the widget host rather than from an activity of this app,
		// so it needs its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every call and
		// refreshes its intent each time.
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
