/*
 * Handles the Done tap of the configure screen: it hands the widget id back as an OK result,
 * starts the update service and closes the screen.
 */
package util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetSettingsActivity;
import app.theme.smile.lonely.wolf.theme.funinblocks.WidgetUpdateService;

/**
 * Confirms the widget and starts the service that draws it.
 */
public class DoneClickListener implements View.OnClickListener {

	private WidgetSettingsActivity activity;

	public DoneClickListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The result is delivered when the activity finishes, so it is set before finish(); the
		// extra carries the widget id the screen was opened for.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				WidgetSettingsActivity.getAppWidgetId(activity)));
		WidgetUpdateService.start(activity);
		activity.finish();
	}
}
