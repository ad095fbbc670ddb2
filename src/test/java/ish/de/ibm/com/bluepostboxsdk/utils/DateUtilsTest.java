/*
 * Checks the conversions between ISO 8601 strings and epoch milliseconds, including offsets and
 * fractional seconds. It also checks that unparseable input yields 0 or is returned unchanged.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void serverDatesConvertBothWays() {
        // Epoch milliseconds 1700000000000 correspond to 2023-11-14T22:13:20Z.
        assertEquals(1700000000000L, DateUtils.getTimeFromISO8601("2023-11-14T22:13:20Z"));
        // Local 23:13:20.123 at +01:00 is 22:13:20.123 UTC, the same instant plus 123 ms.
        assertEquals(1700000000123L, DateUtils.getTimeFromISO8601("2023-11-14T23:13:20.123+01:00"));
        assertEquals("2023-11-14T22:13:20.123Z", DateUtils.getISO8601StringFromMilliseconds(1700000000123L));

        String local = DateUtils.convertISO8601ToLocalDateString("2023-11-14T22:13:20Z");
        assertEquals("2023-11-14T22:13:20.000Z", DateUtils.getISO8601ForString(local));
        // The local date string has the same layout length as the "now" string.
        assertEquals(DateUtils.getNowDateAsString().length(), local.length());
    }

    @Test
    public void unreadableDatesAreNotConverted() {
        // Text that cannot be parsed gives 0 instead of throwing.
        assertEquals(0L, DateUtils.getTimeFromISO8601("yesterday"));
        assertEquals("yesterday", DateUtils.convertISO8601ToLocalDateString("yesterday"));
    }
}
