/*
 * Formats dates, durations and elapsed times as short display strings, and compares calendar days.
 * format picks a time-only, a "Yesterday" or a month-and-day form: it checks the date against
 * today and then against today moved back one day, both with isSameDay.
 */
package biz.calnovan;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Format dates using MMMMMMMMM dd.
     */
    public static String formatMonthDay(Date date) {
        // %1$ reuses the single date argument for both fields, and the US locale gives English
        // month names, as in "March 05".
        return String.format(Locale.US, "%1$tB %1$td", date);
    }

    public static boolean isSameDay(Calendar cal0, Calendar cal1) {
        return (cal0.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)) && (cal0.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR));
    }

    public static String formatDuration(long milliseconds) {

        // Splits the value into whole hours, minutes and seconds and drops leftover milliseconds.
        // For 3,725,000 ms this gives 1, 2 and 5, printed as "1:02:05"; under one hour the hours
        // part is left out, as in "02:05".
        long hours = milliseconds / 3600000L;
        long minutes = (milliseconds - (hours * 3600000L)) / 60000L;
        long seconds = (milliseconds - (hours * 3600000L) - (minutes * 60000L)) / 1000L;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours).append(":");
        }

        sb.append(String.format("%02d", minutes)).append(":");

        sb.append(String.format("%02d", seconds));

        return sb.toString();
    }

    /**
     * Format dates using MMM dd.
     */
    public static String formatMonthShortDay(Date date) {
        return String.format(Locale.US, "%1$tb %1$td", date);
    }

    public static String formatElapsed(long time) {
        // Truncates to whole seconds and keeps the sign apart, so -65,000 ms prints "- 01:05" and
        // 3,725,000 ms prints "1:02:05".
        long elapsed = time / 1000;
        String sign = (elapsed >= 0) ? "" : "- ";
        elapsed = Math.abs(elapsed);

        if (elapsed < 3600) {
            return String.format(Locale.US, "%s%02d:%02d", sign, elapsed / 60, elapsed % 60);
        } else {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, elapsed / 3600, (elapsed / 60) % 60, elapsed % 60);
        }
    }

    /**
     * Time format based on how long ago the Date was relative to the current time.
     *
     * @param dateTime
     * @return If same day: "07:43 AM".
     * @return If the day before: "Yesterday, 11:45 AM"
     * @return Otherwise: "Dec, 06, 11:45 AM".
     */
    public static String format(Date dateTime) {
        final Calendar today = Calendar.getInstance();
        final Calendar dateTimeCal = Calendar.getInstance();
        dateTimeCal.setTime(dateTime);

        String formattedDateTime;

        if (isSameDay(today, dateTimeCal)) {
            formattedDateTime = String.format("%1$tI:%1$tM %1$Tp", dateTime);
        } else {
            // Calendar.add rolls the year as well, so moving back from January 1 still matches
            // December 31 of the previous year.
            today.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(today, dateTimeCal)) {
                formattedDateTime = "Yesterday, " + String.format("%1$tI:%1$tM %1$Tp", dateTime);
            } else {
                formattedDateTime = String.format("%1$tb, %1$td, %1$tI:%1$tM %1$Tp", dateTime);
            }
        }

        return formattedDateTime;
    }

}
