/*
 * Turns one business day, given as start and end strings in "dd.MM.yyyy HH:mm" read as GMT, into a
 * day label and a list of one-hour slot labels in device time, and maps a chosen slot back to a
 * GMT start and end pair. The constructor fills dayName and timeSlots; getStartEndTimeStamps later
 * splits both with the same separators, so they must keep the formats built here. A static helper
 * splits a period at the device's local midnight. GMT parsing and formatting go through one static
 * formatter whose calendar the constructor and the helper set.
 */
package com.ibm.de.ish.photo.gui.core.activities.service.utils;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BusinessDayVO {

    /**
     * Shared by every instance and the static method; its calendar is set to a GMT calendar before
     * parsing, so strings read or written through it are GMT, while TIME_FORMAT and the local
     * formatters use the device zone.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    private String dayName;
    private final String space = " ";
    private final String separator = ", ";
    private final String rangeSeparator = " - ";
    private final int slotMinutes = 60;
    private ArrayList<String> timeSlots = new ArrayList<>();


    /**
     * weekdays needs at least eight entries: index 0 labels today and indexes 1 to 7 are picked by
     * Calendar.DAY_OF_WEEK, where Sunday is 1. Labels must not contain ", ", because
     * getStartEndTimeStamps takes the date as the second part after splitting on it.
     */
    public BusinessDayVO(String start, String end, String[] weekdays) throws ParseException {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DATE_TIME_FORMAT.setCalendar(today);

        // init current date
        Calendar tempNow = Calendar.getInstance();
        int currDayOfMonth = tempNow.get(Calendar.DAY_OF_MONTH);
        int currMonth = tempNow.get(Calendar.MONTH);
        int currYear = tempNow.get(Calendar.YEAR);
        Date currDate = tempNow.getTime();

        // init business day start/date
        Calendar bizDayStart = Calendar.getInstance();
        bizDayStart.setTime(DATE_TIME_FORMAT.parse(start));
        int bizDayStartDayOfMonth = bizDayStart.get(Calendar.DAY_OF_MONTH);
        int bizDayStartMonth = bizDayStart.get(Calendar.MONTH);
        int bizDayStartYear = bizDayStart.get(Calendar.YEAR);

        // init business day end/date
        Calendar bizDayEnd = Calendar.getInstance();
        bizDayEnd.setTime(DATE_TIME_FORMAT.parse(end));

        boolean isToday = false;

        // init day name with word 'Today' or 'Weekday', add the date
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM.yyyy");
        // The start counts as today only when day, month and year all match the current date in
        // the device zone.
        if (currDayOfMonth == bizDayStartDayOfMonth && currMonth == bizDayStartMonth && currYear == bizDayStartYear) {
            dayName = weekdays[0] + separator + simpleDate.format(bizDayStart.getTime());
            isToday = true;
        }
        else {
            dayName = weekdays[bizDayStart.get(Calendar.DAY_OF_WEEK)] + separator + simpleDate.format(bizDayStart.getTime());
        }

        // A start on an earlier day gets its label but no slots.
        if (isToday || tempNow.before(bizDayStart)) {
            // split business day into 60 min time slots
            Date bizDayEndDate = bizDayEnd.getTime();
            Date tempBizDayStartDate = null;
            Date tempBizDayEndDate = null;
            boolean isAdditionalTimeSlot = false;
            // Example with the device in GMT: start 08:00, end 12:00, now 09:30. The loop moves
            // the start to 10:00, the first slot ends at 11:00, and the list becomes "In wenigen
            // Minuten", "10:00 - 11:00", "11:00 - 12:00". If now equals the start exactly, the
            // else branch runs and no extra entry is added.
            if (isToday && bizDayStart.before(tempNow)) {
                // start biz day with current time
                while (bizDayStart.before(tempNow)) {
                    bizDayStart.add(Calendar.MINUTE, slotMinutes);
                }
                tempBizDayStartDate = bizDayStart.getTime();
                bizDayStart.add(Calendar.MINUTE, slotMinutes);
                tempBizDayEndDate = bizDayStart.getTime();
                isAdditionalTimeSlot = true;
            }
            else {
                tempBizDayStartDate = bizDayStart.getTime();
                bizDayStart.add(Calendar.MINUTE, slotMinutes);
                tempBizDayEndDate = bizDayStart.getTime();
            }

            // add additional time slot
            if (isToday && isAdditionalTimeSlot) {
                // When now is already past the end, neither this entry nor any hourly slot is
                // added, so the list stays empty.
                if (currDate.before(bizDayEndDate)) {
                    timeSlots.add("In wenigen Minuten");
                }
            }

            // add time slots in between
            while (!tempBizDayEndDate.after(bizDayEndDate)) {
                // Only whole hours ending no later than the business end are listed: 08:00 to
                // 10:30 gives "08:00 - 09:00" and "09:00 - 10:00", and the last half hour is
                // dropped. bizDayStart is kept equal to the current slot's end, so adding an hour
                // gives the next end.
                timeSlots.add(TIME_FORMAT.format(tempBizDayStartDate) + rangeSeparator + TIME_FORMAT.format(tempBizDayEndDate));
                bizDayStart.add(Calendar.MINUTE, slotMinutes);
                tempBizDayStartDate = tempBizDayEndDate;
                tempBizDayEndDate = bizDayStart.getTime();
            }
        }
    }


    /**
     * Use to get dateTime pairs for same-day periods, splitting a period that spans two days at midnight.
     * @param startDateTime start of the period
     * @param endDateTime end of the period
     * @return one pair if the period lies in one day, else two pairs
     * @throws ParseException if a date cannot be parsed
     */
    public static Pair<String, String>[] getStartEndInSameDayForDefaultTZ(String startDateTime, String endDateTime) throws ParseException {
        // Both strings are parsed as GMT, but the day check and the midnight split use
        // Calendar.getInstance and so follow the device zone; the returned strings are GMT again.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DATE_TIME_FORMAT.setCalendar(today);

        // init business day start/date
        Calendar bizDayStart = Calendar.getInstance();
        bizDayStart.setTime(DATE_TIME_FORMAT.parse(startDateTime));
        int bizDayStartDayOfMonth = bizDayStart.get(Calendar.DAY_OF_MONTH);

        // init business day end/date
        Calendar bizDayEnd = Calendar.getInstance();
        bizDayEnd.setTime(DATE_TIME_FORMAT.parse(endDateTime));

        Pair<String, String>[] result;

        // Only the day of month is compared, so a start and end with the same day number in
        // different months count as one day and return the input strings unchanged.
        if (bizDayStartDayOfMonth == bizDayEnd.get(Calendar.DAY_OF_MONTH)) {
            // period entirely in same day
            result = new Pair[] {new Pair(startDateTime, endDateTime)};
        }
        else {
            // period spanning across two days
            result = new Pair[2];

            // min start first interval
            Calendar epRangeStart = (Calendar)bizDayStart.clone();

            // end of first interval: midnight of the next day
            bizDayStart.add(Calendar.DATE, 1);
            // Example with the device at GMT+2: 20:00 to 23:00 GMT on one date is 22:00 to 01:00
            // local, so the result is 20:00 to 22:00 and 22:00 to 23:00 GMT, split at local
            // midnight. Seconds are already zero because the format holds none.
            bizDayStart.set(Calendar.HOUR_OF_DAY, bizDayStart.getActualMinimum(Calendar.HOUR_OF_DAY));
            bizDayStart.set(Calendar.MINUTE, bizDayStart.getActualMinimum(Calendar.MINUTE));

            result[0] = new Pair<String, String>(
                    DATE_TIME_FORMAT.format(epRangeStart.getTime()),
                    DATE_TIME_FORMAT.format(bizDayStart.getTime()));

            // min start second interval
            Calendar epRangeEnd = (Calendar)bizDayEnd.clone();
            // The end was cloned first because set changes bizDayEnd in place; for a period longer
            // than two days, the second pair starts at midnight of the end's day, so the days
            // between fall in neither pair.
            bizDayEnd.set(Calendar.HOUR_OF_DAY, bizDayEnd.getActualMinimum(Calendar.HOUR_OF_DAY));
            bizDayEnd.set(Calendar.MINUTE, bizDayEnd.getActualMinimum(Calendar.MINUTE));

            result[1] = new Pair<String, String>(
                    DATE_TIME_FORMAT.format(bizDayEnd.getTime()),
                    DATE_TIME_FORMAT.format(epRangeEnd.getTime()));
        }

        return result;
    }


    public void addTimeSlots(ArrayList<String> timeSlots) {
        // Appends to the list built by the constructor; duplicates are kept.
        this.timeSlots.addAll(timeSlots);
    }

    public ArrayList<String> getTimeSlots() {
        // Returns the live list, so changes made by the caller show in this object.
        return this.timeSlots;
    }

    public String getDayName() {
        return dayName;
    }

    public Pair<String, String> getStartEndTimeStamps (String timeSlot) throws ParseException {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String startStr;
        String endStr;
        // The immediate entry maps to the current moment as both start and end, written in GMT.
        if (timeSlot.equals("In wenigen Minuten")) {
            Calendar c = Calendar.getInstance();
            startStr = DATE_TIME_FORMAT.format(c.getTime());
            endStr = startStr;
        }
        else {
            // The date part of dayName and the slot's two times are joined and read in the device
            // zone, the zone TIME_FORMAT wrote them in, then written back as GMT. With the device
            // at GMT+2, "10:00 - 11:00" gives 08:00 and 09:00 GMT.
            String[] items = dayName.split(separator);
            String date = items[1];
            items = timeSlot.split(rangeSeparator);
            String start = items[0];
            String end = items[1];

            // get date and day info of time slot element
            String startDate = date.concat(space + start);
            String endDate = date.concat(space + end);

            Calendar c = Calendar.getInstance();
            c.setTime(simpleDate.parse(startDate));
            startStr = DATE_TIME_FORMAT.format(c.getTime());
            c.setTime(simpleDate.parse(endDate));
            endStr = DATE_TIME_FORMAT.format(c.getTime());
        }

        return new Pair(startStr, endStr);
    }
}
