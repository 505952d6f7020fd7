package util;

import android.content.Context;
import android.content.Intent;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetUpdateService;

/**
 * The update service runs while at least one widget is placed.
 */
public class WidgetStateHelper {

	public static void enable(Context context) {
		WidgetUpdateService.start(context);
	}

	public static void disable(Context context) {
		context.stopService(new Intent(context, WidgetUpdateService.class));
	}
}
