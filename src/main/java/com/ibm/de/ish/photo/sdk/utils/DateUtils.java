package com.ibm.de.ish.photo.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class with helper functions for dates
 */
public class DateUtils {
	/**
	 * One hour in milliseconds (3,600,000), the standard-time offset of German time from UTC.
	 */
	private static final int DE_TIME_OFFSET = 3600000;

	/**
	 * Method to convert a timestamp in german time to a timestamp in local time
	 * zone
	 * 
	 * @param timestampGermanTime
	 * @return timestamp in device local time
	 */
	public static long convertGermanTimeToLocalTime(long timestampGermanTime) {
		// A value of -1 from a failed parse must not reach this method;
		// getLocalTimestampFromDEString guards against it.
		return timestampGermanTime + getOffsetTimeRelativeToDE();
	}

	/**
	 * Method to get the local timestamp from a datetime String in German time
	 * zone.
	 *
	 * @param dateStr
	 * @return the local timestamp or -1 if the String couldn't be parsed
	 */
	public static long getLocalTimestampFromDEString(String dateStr) {
		long timestampFromString = getTimestampFromDEDateString(dateStr);
		// -1 stays unconverted. A string that parses to exactly -1 ms cannot be told apart from a
		// failure.
		return timestampFromString != -1 ? convertGermanTimeToLocalTime(timestampFromString) : -1;
	}

	/**
	 * Method to get the offset in milliseconds between device's local standard
	 * time and German standard time
	 * 
	 * @return the offset in milliseconds between device's local time and German
	 *         time, ignoring daylight saving time
	 */
	private static int getOffsetTimeRelativeToDE() {
		// The raw offset ignores daylight saving. Example: a device on UTC gives 0 − 3,600,000 =
		// −3,600,000 ms; a device on German time gives 0.
		return TimeZone.getDefault().getRawOffset() - DE_TIME_OFFSET;
	}

	/**
	 * Method to convert a DE date string into a long timestamp.
	 * 
	 * @return the long timestamp for the given DE date String or -1 if the
	 *         String couldn't be parsed
	 */
	public static long getTimestampFromDEDateString(final String dateString) {
		long timestamp = -1;

		if (!StrUtils.isNullOrEmpty(dateString)) {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe. It parses
			// in the device's default time zone; Locale.GERMANY affects only the format symbols.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
			Calendar c = Calendar.getInstance();
			Date date;

			try {
				date = sdf.parse(dateString);
				c.setTime(date);

				/* get the long timestamp from the String */
				timestamp = c.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return timestamp;
	}

}
