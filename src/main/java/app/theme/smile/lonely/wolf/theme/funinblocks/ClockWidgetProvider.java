/*
 * Draws a clock face with time, date and battery level into one shared off-screen bitmap and sends
 * it to every placed instance of this widget. onUpdate only starts WidgetUpdateService.
 * updateWidget is the public entry for rendering: updateDateFormats configures DateTimeHelper and
 * stores the battery level and 12-hour flag in static fields, renderBitmap clears the shared
 * bitmap and calls drawClock, drawClock calls drawBattery, and pushUpdate sends the resulting
 * RemoteViews. The bitmap, its canvas and the click intent are static and reused across updates.
 * onDisabled recycles the bitmap and drops the canvas, so the next render recreates both.
 */
package app.theme.smile.lonely.wolf.theme.funinblocks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import util.ClickIntentHelper;
import util.DateTimeHelper;
import util.DisplayUtils;
import util.FontUtils;
import util.WidgetStateHelper;

public class ClockWidgetProvider extends AppWidgetProvider {

	/**
	 * Last level passed to updateWidget, read by drawBattery. It starts at 0, which falls in the
	 * lowest icon band (up to 10).
	 */
	public static int batteryLevel = 0;

	/**
	 * Width and height of the drawing area, without padding.
	 */
	private static final int WIDTH = Math
			.min((int) (DisplayUtils.getScreenWidth() * 0.9722222f),
					1050);
	/**
	 * WIDTH is 0.9722222 of the screen width, capped at 1050 px, and HEIGHT is about 4/7 of it.
	 * When the cap applies, WIDTH is 1050 and HEIGHT is (int)(1050 * 0.5714286) = 600.
	 */
	private static final int HEIGHT = (int) (WIDTH * 0.5714286f);
	/**
	 * Added on every side, so the bitmap is (WIDTH + 2 * PADDING) by (HEIGHT + 2 * PADDING) and
	 * the drawing area starts at (PADDING, PADDING).
	 */
	private static final int PADDING = DisplayUtils.dpToPx(8.0f);

	/**
	 * Whether the click intent has already been created.
	 */
	private static boolean initialized = false;

	/**
	 * Indicate the widget 12-hour clock mode is on or not.
	 */
	private static boolean is12Hour = false;
	
	/**
	 * The canvas draws into widgetBitmap, so the two must be created and discarded together. Both
	 * are null until the first render and again after recycleBitmaps.
	 */
	private static Bitmap widgetBitmap;
	private static Canvas canvas;

	/**
	 * Fetched at most once per process, guarded by initialized. If the helper returns null, no
	 * click handler is attached, and it is not fetched again because initialized is already true.
	 */
	private static PendingIntent clickIntent;

	private static String[] DAY_NAMES = new String[] { "Sun", "Mon", "Tue",
			"Wed", "Thu", "Fri", "Sat" };

	enum LoadState {
		UNKOWN,
		LOADDING,
		SUCESSED,
		FAILED;
	}

	private static LoadState loadState = LoadState.UNKOWN;

	/**
	 * Ignores appWidgetIds: rendering happens elsewhere, and pushUpdate later updates all
	 * instances at once.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		WidgetUpdateService.start(context);
	}

	/**
	 * Static, so it can be called without a provider instance. The given batteryLevel replaces the
	 * stored one before anything is drawn.
	 */
	public static void updateWidget(Context context, int batteryLevel) {
		RemoteViews views = buildViews(context, batteryLevel);
		pushUpdate(context, views);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}

	@Override
	public void onEnabled(Context context) {
		WidgetStateHelper.enable(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Frees the shared bitmap when the last widget instance is removed, before the helper is
		// told the widget is disabled.
		recycleBitmaps();
		WidgetStateHelper.disable(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	/**
	 * The canvas is tied to the bitmap it was built on, so it is dropped along with that bitmap.
	 * Otherwise renderBitmap would keep drawing into a recycled bitmap.
	 */
	private static void recycleBitmaps(){
		if(widgetBitmap != null && !widgetBitmap.isRecycled()){
			widgetBitmap.recycle();
			widgetBitmap = null;
		}
		if(canvas != null){
			canvas = null;
		}
	}
	
	/**
	 * updateDateFormats must run before renderBitmap, because drawing reads is12Hour, batteryLevel
	 * and the values DateTimeHelper holds after update(context).
	 */
	private static RemoteViews buildViews(Context context, int batteryLevel) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_3);

		updateDateFormats(context, batteryLevel);

		views.setImageViewBitmap(R.id.widget_3, renderBitmap(context));

		// Later calls reuse the cached intent instead of asking ClickIntentHelper again.
		if (!initialized) {
			clickIntent = ClickIntentHelper.getClickIntent(context);
			initialized = true;
		}

		if (clickIntent != null) {
			views.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);
		}

		return views;
	}

	/**
	 * Follows the system 24-hour setting on every update, so a settings change shows up on the
	 * next render. is12Hour is the flag drawClock checks before drawing AM/PM.
	 */
	private static void updateDateFormats(Context context, int batteryLevel) {
		if (DateFormat.is24HourFormat(context)) {
			DateTimeHelper.getInstance().setTimeFormat("HH", "mm");
			is12Hour = false;
		} else {
			DateTimeHelper.getInstance().setTimeFormat("hh", "mm");
			is12Hour = true;
		}
		ClockWidgetProvider.batteryLevel = batteryLevel;
		DateTimeHelper.getInstance().setDateFormat("MMM", "dd", "yyyy");
		DateTimeHelper.getInstance().update(context);
		DateTimeHelper.getInstance().setWeekFormat("EEEE");

	}

	/**
	 * Because the bitmap is reused, eraseColor clears the previous frame. Without it, new digits
	 * would be painted over the old ones.
	 */
	private static Bitmap renderBitmap(Context context) {
		if(widgetBitmap == null){
			widgetBitmap = Bitmap.createBitmap(WIDTH + PADDING * 2, HEIGHT
					+ PADDING * 2, Bitmap.Config.ARGB_8888);
		}
		if(canvas == null){
			canvas = new Canvas(widgetBitmap);
		}
		widgetBitmap.eraseColor(Color.TRANSPARENT);
		drawClock(context);
		return widgetBitmap;
	}
	
	/**
	 * Every position is a percentage of the scaled background's size plus its top-left offset.
	 * That keeps the text aligned with the artwork whatever the background's pixel size. The
	 * background is decoded and scaled again on each call.
	 */
	private static void drawClock(Context context) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap clockBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);
		
		Matrix matrix = new Matrix();
		// Enlarges the background by 1.4 in both directions. The filter flag of true smooths the
		// scaled pixels.
		matrix.postScale(1.4f, 1.4f);
		clockBitmap = Bitmap
				.createBitmap(clockBitmap, 0, 0, clockBitmap.getWidth(),
						clockBitmap.getHeight(), matrix, true);
		
		int clockBitmapWidth = clockBitmap.getWidth();
		int clockBitmapHeight = clockBitmap.getHeight();
		
		// Centres the scaled background in the padded area. For example, with WIDTH 1050, PADDING
		// 21 and a 700 px wide background, offsetX = 21 + 175 = 196. A background wider than WIDTH
		// gives an offset below PADDING, or below zero, and it is clipped.
		int offsetX = PADDING + (WIDTH - clockBitmapWidth) / 2;
		int offsetY = PADDING + (HEIGHT - clockBitmapHeight) / 2;
		
		// The background is drawn first so the battery, bar and text drawn after it land on top.
		canvas.drawBitmap(clockBitmap, offsetX, offsetY,
				paint);
		drawBattery(context);
		
		String ampm = DateTimeHelper.getInstance().getAmPm();
		String hour = DateTimeHelper.getInstance().getHour();
		String minute = DateTimeHelper.getInstance().getMinute();

		String month = DateTimeHelper.getInstance().getMonth();// month
		String day = DateTimeHelper.getInstance().getDay();// day
		String dayOfWeek = DateTimeHelper.getInstance().getDayOfWeek();// week
		
		// One Rect is shared by all text blocks, and each getTextBounds call overwrites it.
		Rect rect = new Rect();
		
		Paint barPaint = new Paint();
		barPaint.setStyle(Style.FILL);
		barPaint.setColor(context.getResources().getColor(
				R.color.white));
		// 2 dp vertical bar at the horizontal centre, from 27% to 43% of the background height.
		int barX = (int) (clockBitmap.getWidth() * 50 / 100f) + offsetX;
		int barTop = (int) (clockBitmap.getHeight() * 27 / 100f) + offsetY;
		int barWidth = DisplayUtils.dpToPx(2.0f);
		int barBottom = (int) (clockBitmap.getHeight() * 43 / 100f) + offsetY;
		canvas.drawRect(barX, barTop, barX+barWidth, barBottom, barPaint);
				
		// Time is skipped if either part is empty. The colon is added here, not by DateTimeHelper.
		if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
			paint.setTypeface(FontUtils.getTypeface(context, context
					.getResources().getString(R.string.time_font_type_3)));
			
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.time_font_size_3));

			paint.setColor(context.getResources().getColor(
					R.color.time_font_color));

			String time = hour + ":" + minute;

			paint.getTextBounds(time, 0, time.length(), rect);
			int x = (int) (clockBitmap.getWidth() * 32 / 100f) + offsetX;

			// drawText takes a baseline, so adding the text's bound height puts the top of the
			// glyphs near the 25% line. For example, with a 400 px background and 80 px tall text,
			// y = 100 + offsetY + 80.
			int y = (int) (clockBitmap.getHeight() * 25 / 100f) + offsetY
					+ rect.height();
			canvas.drawText(time, x, y, paint);
		}

		// AM/PM is drawn only in 12-hour mode. It does not set its own alignment, so it keeps
		// CENTER from the time block. If the time block was skipped, it falls back to the paint's
		// default left alignment.
		if (is12Hour && !TextUtils.isEmpty(ampm)) {
			ampm = ampm.toUpperCase();

			paint.setTypeface(FontUtils.getTypeface(context, context
					.getResources().getString(R.string.ampm_font_type_3)));
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.ampm_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.time_font_color));
			paint.getTextBounds(ampm, 0, ampm.length(), rect);
			
			int x = (int) (clockBitmap.getWidth() * 47 / 100f) + offsetX;

			int y = (int) (clockBitmap.getHeight() * 27 / 100f) + offsetY
					+ rect.height();
			canvas.drawText(ampm, x, y, paint);
		}

		// The day is centred at 62% of the width and its top is near 30% of the height, level with
		// the month at 80%.
		if (!TextUtils.isEmpty(day)) {
			paint.setTypeface(FontUtils.getTypeface(context, context
					.getResources().getString(R.string.day_font_type_3)));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.day_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.time_font_color));
			paint.getTextBounds(day, 0, day.length(), rect);
			
			int x = (int) (clockBitmap.getWidth() * 62 / 100f) + offsetX;

			int y = (int) (clockBitmap.getHeight() * 30 / 100f) + offsetY
					+ rect.height();
			canvas.drawText(day, x, y, paint);
		}

		if (!TextUtils.isEmpty(month)) {
			paint.setTypeface(FontUtils.getTypeface(context, context
					.getResources().getString(R.string.mon_font_type_3)));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.mon_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.time_font_color));
			paint.getTextBounds(month, 0, month.length(), rect);
			
			int x = (int) (clockBitmap.getWidth() * 80 / 100f) + offsetX;

			int y = (int) (clockBitmap.getHeight() * 30 / 100f) + offsetY
					+ rect.height();
			canvas.drawText(month, x, y, paint);
		}

		// The weekday sits lower than the other text, with its top near 55% of the height and
		// centred at 30% of the width.
		if (!TextUtils.isEmpty(dayOfWeek)) {
			paint.setTypeface(FontUtils.getTypeface(context, context
					.getResources().getString(R.string.week_font_type_3)));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.week_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.time_font_color));
			paint.getTextBounds(dayOfWeek, 0, dayOfWeek.length(), rect);
			
			int x = (int) (clockBitmap.getWidth() * 30 / 100f) + offsetX;

			int y = (int) (clockBitmap.getHeight() * 55 / 100f) + offsetY
					+ rect.height();
			canvas.drawText(dayOfWeek, x, y, paint);
		}

	}

	/**
	 * Requires the shared canvas, so it only works after renderBitmap has created it. It decodes
	 * and scales the background again only to compute the same offsets drawClock uses.
	 */
	public static void drawBattery(Context context) {

		Bitmap clockBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);

		Matrix backgroundMatrix = new Matrix();
		backgroundMatrix.postScale(1.4f, 1.4f);
		clockBitmap = Bitmap.createBitmap(clockBitmap, 0, 0,
				clockBitmap.getWidth(), clockBitmap.getHeight(), backgroundMatrix,
				true);

		Bitmap battery10 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_10);
		Bitmap battery20 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_20);
		Bitmap battery30 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_30);
		Bitmap battery40 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_40);
		Bitmap battery50 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_50);
		Bitmap battery60 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_60);
		Bitmap battery70 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_70);
		Bitmap battery80 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_80);
		Bitmap battery90 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_90);
		Bitmap battery100 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_100);

		// All ten icons get the same 1.4 scale as the background, so their size relative to it is
		// preserved.
		Matrix matrix = new Matrix();
		matrix.postScale(1.4f, 1.4f);

		battery10 = Bitmap.createBitmap(battery10, 0, 0, battery10.getWidth(),
				battery10.getHeight(), matrix, true);
		battery20 = Bitmap.createBitmap(battery20, 0, 0, battery20.getWidth(),
				battery20.getHeight(), matrix, true);
		battery30 = Bitmap.createBitmap(battery30, 0, 0, battery30.getWidth(),
				battery30.getHeight(), matrix, true);
		battery40 = Bitmap.createBitmap(battery40, 0, 0, battery40.getWidth(),
				battery40.getHeight(), matrix, true);
		battery50 = Bitmap.createBitmap(battery50, 0, 0, battery50.getWidth(),
				battery50.getHeight(), matrix, true);
		battery60 = Bitmap.createBitmap(battery60, 0, 0, battery60.getWidth(),
				battery60.getHeight(), matrix, true);
		battery70 = Bitmap.createBitmap(battery70, 0, 0, battery70.getWidth(),
				battery70.getHeight(), matrix, true);
		battery80 = Bitmap.createBitmap(battery80, 0, 0, battery80.getWidth(),
				battery80.getHeight(), matrix, true);
		battery90 = Bitmap.createBitmap(battery90, 0, 0, battery90.getWidth(),
				battery90.getHeight(), matrix, true);
		battery100 = Bitmap.createBitmap(battery100, 0, 0,
				battery100.getWidth(), battery100.getHeight(), matrix, true);
		
		int offsetX = PADDING + (WIDTH - clockBitmap.getWidth()) / 2;
		int offsetY = PADDING + (HEIGHT - clockBitmap.getHeight()) / 2;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect();
		paint.setTextAlign(Align.CENTER);

		paint.setTypeface(FontUtils.getTypeface(context, context
				.getResources().getString(R.string.battery_font_type_3)));
		paint.setColor(context.getResources()
				.getColor(R.color.battery_color_3));

		paint.setTextSize(context.getResources().getDimension(
				R.dimen.battery_size_3));

		paint.setTextAlign(Align.CENTER);

		String battery = batteryLevel + "%";

		paint.getTextBounds(battery, 0, battery.length(), rect);

		// Centres the text's bound box vertically on the background. Adding the box height makes y
		// its bottom edge, which drawText uses as the baseline.
		int batteryOffsetY = (clockBitmap.getHeight() - rect.height()) / 2
				+ offsetY;
		
		int y = batteryOffsetY + rect.height();
		
		int x = (int) (clockBitmap.getWidth() * 87 / 100f) + offsetX;

		// The percentage text is centred at 87% of the width, and the icon goes at 15%.
		canvas.drawText(battery, x, y, paint);

		// 绘制电量图标
		if (batteryLevel <= 10) {
			// The ten bands do not overlap, so at most one icon is drawn. Anything up to 10,
			// including 0 or negative values, uses the lowest icon. Each later band covers the
			// next 10 points, so 47 falls in (40, 50] and draws battery50. Each icon is centred
			// vertically using its own height.
			int battery10OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;

			int battery10OffSetY = (clockBitmap.getHeight() - battery10
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery10, battery10OffSetX,
					battery10OffSetY, paint);

		}
		if (batteryLevel > 10 && batteryLevel <= 20) {
			int battery20OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery20OffSetY = (clockBitmap.getHeight() - battery20
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery20, battery20OffSetX,
					battery20OffSetY, paint);

		}
		if (batteryLevel > 20 && batteryLevel <= 30) {
			int battery30OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery30OffSetY = (clockBitmap.getHeight() - battery30
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery30, battery30OffSetX,
					battery30OffSetY, paint);

		}
		if (batteryLevel > 30 && batteryLevel <= 40) {
			int battery40OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery40OffSetY = (clockBitmap.getHeight() - battery40
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery40, battery40OffSetX,
					battery40OffSetY, paint);

		}
		if (batteryLevel > 40 && batteryLevel <= 50) {
			int battery50OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery50OffSetY = (clockBitmap.getHeight() - battery50
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery50, battery50OffSetX,
					battery50OffSetY, paint);

		}
		if (batteryLevel > 50 && batteryLevel <= 60) {
			int battery60OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery60OffSetY = (clockBitmap.getHeight() - battery60
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery60, battery60OffSetX,
					battery60OffSetY, paint);

		}
		if (batteryLevel > 60 && batteryLevel <= 70) {
			int battery70OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery70OffSetY = (clockBitmap.getHeight() - battery70
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery70, battery70OffSetX,
					battery70OffSetY, paint);

		}
		if (batteryLevel > 70 && batteryLevel <= 80) {
			int battery80OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery80OffSetY = (clockBitmap.getHeight() - battery80
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery80, battery80OffSetX,
					battery80OffSetY, paint);

		}

		if (batteryLevel > 80 && batteryLevel <= 90) {
			int battery90OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery90OffSetY = (clockBitmap.getHeight() - battery90
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery90, battery90OffSetX,
					battery90OffSetY, paint);

		}
		// Levels above 100 match no band, so only the percentage text is drawn.
		if (batteryLevel > 90 && batteryLevel <= 100) {
			int battery100OffSetX = (int) (clockBitmap.getWidth() * 15 / 100f)
					+ offsetX;
			int battery100OffSetY = (clockBitmap.getHeight() - battery100
					.getHeight()) / 2
					+ offsetY;
			canvas.drawBitmap(battery100, battery100OffSetX,
					battery100OffSetY, paint);

		}

	}

	/**
	 * Addresses the provider's ComponentName rather than single ids, so every placed instance
	 * receives the same views.
	 */
	private static void pushUpdate(Context context, RemoteViews views) {
		ComponentName thisWidget = new ComponentName(context,
				ClockWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, views);
	}
}
