package ish.de.ibm.com.bluepostboxsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are exchanged with the server as ISO-8601 strings and kept in the database as local
 * date strings (LOCAL_FORMAT) or as milliseconds.
 */
public class DateUtils {
    private static final String TAG = DateUtils.class.getName();

    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Accepted on input: with or without milliseconds, zone as Z, +01:00 or +0100.
     */
    private static final String[] ISO8601_INPUT_FORMATS = {ISO8601_FORMAT, "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};

    public static long getNowDateTime() {
        return System.currentTimeMillis();
    }

    public static String getNowDateAsString() {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Milliseconds of an ISO-8601 date, 0 when it is null or can't be parsed.
     */
    public static long getTimeFromISO8601(String isoDate) {
        Date date = parseISO8601(isoDate);
        return date == null ? 0 : date.getTime();
    }

    public static String getISO8601StringFromMilliseconds(long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliseconds));
    }

    /**
     * ISO-8601 form of a local date string; null when it can't be parsed.
     */
    public static String getISO8601ForString(String localDate) {
        if (localDate == null) {
            return null;
        }
        try {
            return getISO8601StringFromMilliseconds(new SimpleDateFormat(LOCAL_FORMAT, Locale.US).parse(localDate).getTime());
        } catch (ParseException e) {
            LoggingUtil.error(TAG, ".getISO8601ForString() " + e.getMessage());
            return null;
        }
    }

    /**
     * Local date string of an ISO-8601 date; the text is returned as given when it can't be parsed.
     */
    public static String convertISO8601ToLocalDateString(String isoDate) {
        Date date = parseISO8601(isoDate);
        return date == null ? isoDate : new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
    }

    private static Date parseISO8601(String isoDate) {
        if (isoDate != null) {
            for (String pattern : ISO8601_INPUT_FORMATS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(isoDate);
                } catch (ParseException e) {
                    // try the next form
                }
            }
            LoggingUtil.error(TAG, ".parseISO8601() can't parse " + isoDate);
        }
        return null;
    }
}
