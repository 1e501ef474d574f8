/*
 * Compares and measures spans between two Dates in whole hours or days, all through one absolute
 * millisecond difference, and adds midnight and previous-day helpers.
 */
package no.evralia.cardboard.utils.date;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DurationHelper {
    public static boolean isExactHoursBetween(Date from, Date to, int hours) {
        long differenceMillis = getMillisBetween(from, to);
        long hoursInMillis = TimeUnit.HOURS.toMillis(hours);

        // Exact equality: 48 hours plus 1 ms does not match 48 hours.
        return differenceMillis == hoursInMillis;
    }

    public static boolean isExactNumberOfDaysBetween(Date from, Date to, int days) {
        long hours = TimeUnit.DAYS.toHours(days);
        // Example: 2 days becomes 48 hours, which is compared against 172,800,000 ms.
        return isExactHoursBetween(from, to, (int) hours);
    }

    private static long getMillisBetween(Date from, Date to) {
        long millisFrom = from.getTime();
        long millisTo = to.getTime();

        // Absolute value, so swapping from and to gives the same result.
        return Math.abs(millisFrom - millisTo);
    }

    public static boolean isMidnight(Date date) {
        // Uses the default time zone, so midnight means local wall-clock time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());

        return (c.get(Calendar.HOUR_OF_DAY) == 0)
                && (c.get(Calendar.MINUTE) == 0)
                && (c.get(Calendar.SECOND) == 0)
                && (c.get(Calendar.MILLISECOND) == 0);
    }

    public static int getDaysBetween(Date from, Date to) {
        long millisBetween = getMillisBetween(from, to);
        // Truncates toward zero: dates 36 hours apart give 1.
        return (int) TimeUnit.MILLISECONDS.toDays(millisBetween);
    }

    public static Date getDayBefore(Date date) {
        // Subtracts a fixed 86,400,000 ms rather than one calendar day.
        return new Date(date.getTime() - TimeUnit.DAYS.toMillis(1));
    }

}
