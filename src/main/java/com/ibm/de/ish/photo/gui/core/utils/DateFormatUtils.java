/*
 * Formats and converts date strings with SimpleDateFormat in the device's default locale;
 * convertDate also moves the parsed time by the default time zone's offset. A parse failure gives
 * an empty string, not an exception.
 */
package com.ibm.de.ish.photo.gui.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

	private static DateFormatUtils instance;

	public static synchronized DateFormatUtils getInstance(){
		if(instance == null) {
			instance = new DateFormatUtils();
		}
		return instance;
	}
	
	
	public String formatMillis(long millis, String pattern) {
		// A new formatter on each call, since SimpleDateFormat keeps state and is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(new Date(millis));
	}

	public String convertDate(String dateTimeFromServer, String dateTimePattern) {

        //input is expected as dd.MM.yy HH:mm

		// shift by the offset of the default time zone
		TimeZone fromTimeZone = TimeZone.getDefault();

		String longDate = dateTimeFromServer;
		Date date = null;
		Locale locale;
		locale = Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", locale);
		try {
			date = sdf.parse(longDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Input that does not match dd.MM.yy HH:mm ends here with an empty result.
			return "";
		}

		if (date != null) {
			long fromTime = date.getTime();
			int fromOffset = fromTimeZone.getOffset(fromTime);

			// In a zone one hour ahead of UTC the offset is 3600000 ms, so an input of 10:00 comes
			// out as 11:00.
			long shiftedTime = fromTime + fromOffset;
			date = new Date(shiftedTime);
		}

		locale = Locale.getDefault();
		sdf = new SimpleDateFormat(dateTimePattern, locale);

		return sdf.format(date);
	}
	
	
	/**
	 * Returns an empty string when dateString does not match patternIn.
	 */
	public String reformatDate(String dateString, String patternIn, String patternOut) {
		String result = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(patternIn, Locale.getDefault());
		try {
			Date inputDate = inputFormat.parse(dateString);
			result = formatMillis(inputDate.getTime(), patternOut);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
