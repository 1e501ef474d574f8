/*
 * Every public method turns epoch milliseconds into text through one private format call. That
 * call builds a SimpleDateFormat in the default locale, and the formatter uses the default time
 * zone. The relative form asks getDaysFromToday how many calendar days ahead the time is. It then
 * picks the today or tomorrow string and passes the HH:mm time as its argument.
 */
package no.evralia.cardboard.utils.date;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.evralia.cardboard.R;

/**
 * Dates and times as the user reads them, in the device's time zone.
 */
public class DateFormatter {
    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final String TIME_PATTERN = "HH:mm";
    private static final String PAYMENT_EXPIRY_PATTERN = "MM/yy";

    public static String getFormattedDate(long timeMillis) {
        return format(DATE_PATTERN, timeMillis);
    }

    public static String getFormattedTime(long timeMillis) {
        return format(TIME_PATTERN, timeMillis);
    }

    public static String getFormattedDateTime(long timeMillis) {
        return format(DATE_PATTERN + " " + TIME_PATTERN, timeMillis);
    }

    /**
     * "Today 14:30" and "Tomorrow 08:00" for the next two days, the full date and time otherwise.
     */
    public static String getFormattedDateTimeRelative(Context context, long timeMillis) {
        int daysFromToday = getDaysFromToday(timeMillis);
        if (daysFromToday == 0) {
            return context.getString(R.string.date_today_at, getFormattedTime(timeMillis));
        } else if (daysFromToday == 1) {
            return context.getString(R.string.date_tomorrow_at, getFormattedTime(timeMillis));
        }
        return getFormattedDateTime(timeMillis);
    }

    public static String toPaymentExpiryDisplayFormat(Date expiryDate) {
        // A null expiry date gives null rather than text.
        return expiryDate != null ? format(PAYMENT_EXPIRY_PATTERN, expiryDate.getTime()) : null;
    }

    /**
     * Steps today's midnight forward one day at a time, at most two steps, and returns the step
     * count only when it lands exactly on the target's midnight. A later time today gives 0,
     * tomorrow gives 1 and the day after gives 2. Any past day, and any day three or more days
     * ahead, gives -1.
     */
    private static int getDaysFromToday(long timeMillis) {
        Calendar today = startOfDay(System.currentTimeMillis());
        Calendar day = startOfDay(timeMillis);
        int days = 0;
        while (today.before(day) && days < 2) {
            // Adding a calendar day keeps local midnight across a daylight-saving change, where
            // adding 24 hours would not.
            today.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        return today.equals(day) ? days : -1;
    }

    private static Calendar startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is ever shared
     * between threads.
     */
    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
