package com.ixderia.securechat.crypto;

import java.util.Calendar;

/**
 * Day-based calendars for history periods. Every calendar returned is new and set to the start
 * (00:00:00.000, local time) of its day, except beginningOfTime, which is the epoch.
 */
public final class DateUtils {

    private DateUtils() {
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar beginningOfTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0L);
        return calendar;
    }

    public static Calendar today() {
        return startOfDay(Calendar.getInstance());
    }

    public static Calendar yesterday() {
        return daysFromToday(-1);
    }

    public static Calendar daysFromToday(int days) {
        return addDays(today(), days);
    }

    /** month is 0-based, as DatePickerDialog gives it. */
    public static Calendar fromDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    /** A copy of calendar moved by the given number of days; calendar itself is left as it is. */
    public static Calendar addDays(Calendar calendar, int days) {
        Calendar result = (Calendar) calendar.clone();
        result.add(Calendar.DAY_OF_YEAR, days);
        return result;
    }
}
