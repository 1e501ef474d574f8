/*
 * Checks DurationHelper's day arithmetic: an exact match holds in either argument order but fails
 * one millisecond off, and getDaysBetween drops partial days.
 */
package no.evralia.cardboard.utils.date;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DurationHelperTest {

    @Test
    public void exactDaysMatchToTheMillisecondInEitherOrderAndDaysBetweenTruncates() {
        Date start = new Date(1772409600000L);
        Date twoDaysLater = new Date(start.getTime() + TimeUnit.DAYS.toMillis(2));

        assertTrue(DurationHelper.isExactNumberOfDaysBetween(twoDaysLater, start, 2));
        // One millisecond past two whole days is enough to fail the exact check.
        assertFalse(DurationHelper.isExactNumberOfDaysBetween(start, new Date(twoDaysLater.getTime() + 1), 2));
        // Two days minus 1 ms gives 1, because the partial second day is dropped.
        assertEquals(1, DurationHelper.getDaysBetween(start, new Date(twoDaysLater.getTime() - 1)));
    }
}
