/*
 * Checks how PermitDurationFormatter turns an optional start and end into a validity text,
 * covering whole-day ranges, timed ranges, open ends and no dates at all.
 */
package no.evralia.cardboard.main.product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import no.evralia.cardboard.main.product.permit.PermitDurationFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PermitDurationFormatterTest {
    private final PermitDurationFormatter formatter = new PermitDurationFormatter(RuntimeEnvironment.getApplication());

    /**
     * clear() zeroes the seconds and milliseconds left from the current time, so each date falls
     * exactly on the given minute in the default time zone.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void midnightRangesShowDaysAndAnEndAtMidnightShowsTheDayBefore() {
        // An end at midnight counts as the end of the day before. So day 2 to day 3 shows one day,
        // and day 2 to day 5 shows days 2 to 4.
        assertEquals("Valid: 02.03.2026", formatter.format(at(2, 0, 0), at(3, 0, 0)));
        assertEquals("Valid: 02.03.2026 - 04.03.2026", formatter.format(at(2, 0, 0), at(5, 0, 0)));
        assertEquals("Valid to: 04.03.2026", formatter.format(null, at(5, 0, 0)));
        assertEquals("Valid from: 02.03.2026", formatter.format(at(2, 0, 0), null));
        assertNull(formatter.format(null, null));
    }

    @Test
    public void timedRangesShowTimes() {
        // Once a time is not midnight, times are shown. A range within one day gives the date
        // once, and a midnight end after a timed start shows the previous day at 23:59.
        assertEquals("Valid: 02.03.2026, 08:00 - 16:30", formatter.format(at(2, 8, 0), at(2, 16, 30)));
        assertEquals("Valid: 02.03.2026 08:00 - 04.03.2026 23:59", formatter.format(at(2, 8, 0), at(5, 0, 0)));
        assertEquals("Valid from: 02.03.2026 08:00", formatter.format(at(2, 8, 0), null));
    }
}
