/*
 * One shared instance holds a timestamp and the patterns for hour, minute, month, day and weekday.
 * update() takes a new timestamp and each getter formats it with its pattern, so all parts read
 * from the same moment until the next update. Set a pattern before reading its part.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

/**
 * The time of the last update, formatted on each call with the patterns set last, in the default
 * locale.
 */
public class DateTimeHelper {

	private static final DateTimeHelper INSTANCE = new DateTimeHelper();

	private String hourFormat;
	private String minuteFormat;
	private String monthFormat;
	private String dayFormat;
	private String weekFormat;

	/**
	 * Starts at construction time, so the getters give that moment until update() is first called.
	 */
	private Date date = new Date();

	public static DateTimeHelper getInstance() {
		return INSTANCE;
	}

	public void setTimeFormat(String hour, String minute) {
		hourFormat = hour;
		minuteFormat = minute;
	}

	public void setDateFormat(String month, String day, String year) {
		monthFormat = month;
		dayFormat = day;
	}

	public void setWeekFormat(String week) {
		weekFormat = week;
	}

	public void update(Context context) {
		date = new Date();
	}

	public String getHour() {
		return format(hourFormat);
	}

	public String getMinute() {
		return format(minuteFormat);
	}

	public String getAmPm() {
		return format("a");
	}

	public String getMonth() {
		return format(monthFormat);
	}

	public String getDay() {
		return format(dayFormat);
	}

	public String getDayOfWeek() {
		return format(weekFormat);
	}

	private String format(String pattern) {
		// Builds a formatter on each call, so a pattern set later takes effect on the next read;
		// for example "HH" at nine in the morning gives "09". A pattern never set is null, which
		// SimpleDateFormat rejects with an exception.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
