/*
 * Plain JUnit tests, run without Robolectric, of how Parking works out its start and end dates
 * from the seconds remaining or passed, and of the state that ParkingStateManager.findParkingState
 * gives. Times are compared against the wall clock with a one-second tolerance. The helper builds
 * a timed parking with a given extension period.
 */
package no.evralia.cardboard.main.parking.active;

import org.junit.Test;

import java.util.Date;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.state.ParkingState;
import no.evralia.cardboard.main.parking.state.ParkingStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The remaining-time arithmetic of a parking and the card states it leads to.
 */
public class ParkingStateTest {

    @Test
    public void timedParkingRunsOutIntoItsExtensionPeriod() {
        Parking parking = parking(600L, 15);
        // The end is now plus the seconds remaining: 600 seconds puts it 10 minutes ahead.
        assertEquals(System.currentTimeMillis() + 600_000, parking.endDate.getTime(), 1000);
        assertEquals(ParkingState.ACTIVE, ParkingStateManager.findParkingState(parking));
        assertTrue(parking.canExtend());
        // Once the absolute end has been reached, the parking can no longer be extended.
        parking.absoluteEndDate = new Date();
        assertFalse(parking.canExtend());

        parking.endDate = new Date(System.currentTimeMillis() - 60_000);
        parking.updateAbsoluteEndDate();
        // The end was 1 minute ago, within the 15-minute extension period, so the parking awaits
        // completion.
        assertEquals(ParkingState.AWAITING_COMPLETE, ParkingStateManager.findParkingState(parking));
        parking.endDate = new Date(System.currentTimeMillis() - 16 * 60_000);
        parking.updateAbsoluteEndDate();
        // The end was 16 minutes ago, past the 15-minute period, so the parking has expired and
        // can't be extended.
        assertEquals(ParkingState.EXPIRED, ParkingStateManager.findParkingState(parking));
        assertFalse(parking.canExtend());

        // A parking built with negative time remaining counts as confirmed expired and completed.
        // It can still be extended, and adding time makes it active again.
        Parking overrun = parking(-60L, 15);
        assertTrue(overrun.isExpiryConfirmed());
        assertEquals(ParkingState.COMPLETED, ParkingStateManager.findParkingState(overrun));
        assertTrue(overrun.canExtend());
        overrun.setTotalSecondsRemaining(300L);
        assertEquals(ParkingState.ACTIVE, ParkingStateManager.findParkingState(overrun));
    }

    @Test
    public void ongoingParkingCountsFromItsStartUntilStopped() {
        Parking parking = new Parking("p", "EL10000", "3001");
        parking.secondsPassed = 120;
        // A null remaining time means an ongoing parking: it has no end, and its start is now
        // minus the 120 seconds passed.
        parking.setTotalSecondsRemaining(null);
        assertNull(parking.endDate);
        assertEquals(System.currentTimeMillis() - 120_000, parking.startDate.getTime(), 1000);
        assertEquals(ParkingState.ACTIVE, ParkingStateManager.findParkingState(parking));
        assertFalse(parking.canExtend());

        parking.setStopConfirmed(true);
        assertEquals(ParkingState.COMPLETED, ParkingStateManager.findParkingState(parking));
    }

    private Parking parking(Long secondsRemaining, int extensionMinutes) {
        Parking parking = new Parking("p", "EL10000", "3001");
        parking.setExtensionPeriodMinutes(extensionMinutes);
        parking.setTotalSecondsRemaining(secondsRemaining);
        return parking;
    }
}
