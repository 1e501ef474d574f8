package no.evralia.cardboard.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's date-times, ISO 8601 with an offset (2024-05-01T12:00:00+02:00 or ...Z).
 * Null or unreadable text gives null.
 */
public class DateParser {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public static Date parseDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
