/*
 * Runs ParkingFacade against the stub server for one fixed account: starting, extending and
 * stopping, the rules for extensions, stopping a parking that has already ended, and fetchActive
 * updating parkings that the server ended. Server time moves forward with advanceClock, and each
 * test uses its own plate so parkings don't collide within the shared account.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.exception.ServiceErrorException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.exception.ParkingExtendException;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ParkingFacadeTest {
    /**
     * Every test logs in with this same number, so they share one server account; the plates keep
     * their parkings apart.
     */
    private static final String PHONE = "+4790000015";
    private static final String ZONE = "3110";
    /** Zone 3110 costs 60 per started hour. */
    private static final double PRICE_10_MINUTES = 60.0;
    private final Context context = RuntimeEnvironment.getApplication();
    private ParkoServer server;
    private ParkingFacade facade;

    @Before
    public void logIn() throws Exception {
        server = TestAccounts.logIn(PHONE);
        facade = new ParkingFacade(context);
    }

    @Test
    public void startsExtendsAndStopsAParking() throws Exception {
        Parking parking = facade.startParking(context, ZONE, "ZONE_DISPLAY", "EL10001", 60L, null);
        // The started 60-minute parking is kept in the local ParkingStore with 3600 seconds
        // remaining.
        assertEquals(Long.valueOf(3600), new ParkingStore().findParking(parking.parkingId).secondsRemaining);

        server.advanceClock(10 * 60_000);
        // After 10 minutes, a 15-minute extension leaves 3600 + 900 - 600 = 3900 seconds.
        assertEquals(Long.valueOf(3600 + 15 * 60 - 600), facade.extendParking(parking, 15L).secondsRemaining);
        assertTrue(facade.fetchActive().stream().anyMatch(listed -> listed.parkingId.equals(parking.parkingId) && listed.isActive()));

        Parking stopped = facade.stopParking(parking);
        assertTrue(stopped.isStopConfirmed());
        assertFalse(stopped.isActive());
        // Ten minutes had passed, so 600 seconds are counted and charged as one started hour.
        assertEquals(600, stopped.secondsPassed);
        assertEquals(PRICE_10_MINUTES, stopped.price, 1e-9);
        // The stop also wrote an order on the server, last in the account's list, with the same id
        // and price.
        List<TOrderHistoryItem> orders = server.account(PHONE).state("orders", ArrayList::new);
        assertEquals(parking.parkingId, orders.get(orders.size() - 1).id);
        assertEquals(PRICE_10_MINUTES, orders.get(orders.size() - 1).price, 1e-9);
    }

    @Test
    public void extendsARunOutParkingOnlyWithinTheExtensionPeriod() throws Exception {
        Parking parking = facade.startParking(context, ZONE, "ZONE_DISPLAY", "EL10002", 60L, null);
        // A 2-minute extension is refused as too short, and the refusal is not a
        // ParkingExtendException.
        assertRefused(parking, 2L, TErrorCode.TOO_SHORT_TIME_EXTENSION, false);
        server.advanceClock(65 * 60_000);
        // At 65 minutes the parking ran out 5 minutes ago. Extending by 15 moves the end to 75,
        // leaving 10 minutes, which is 600 seconds.
        assertEquals(Long.valueOf(600), facade.extendParking(parking, 15L).secondsRemaining);
        server.advanceClock(26 * 60_000);
        // At 91 minutes it is 16 minutes past the extended end, so the extension is refused as too
        // late and comes as a ParkingExtendException.
        assertRefused(parking, 15L, TErrorCode.TOO_LATE_FOR_TIME_EXTENSION, true);

        // A stopped parking refuses any extension with PARKING_ENDED_ERROR.
        Parking stopped = facade.stopParking(facade.startParking(context, ZONE, "ZONE_DISPLAY", "EL10005", 60L, null));
        assertRefused(stopped, 15L, TErrorCode.PARKING_ENDED_ERROR, true);
    }

    @Test
    public void stopOfAnEndedParkingTakesItsStatus() throws Exception {
        Parking parking = facade.startParking(context, ZONE, "ZONE_DISPLAY", "EL10003", 10L, null);
        // The 10-minute parking ran out a minute before the stop.
        server.advanceClock(11 * 60_000);

        Parking stopped = facade.stopParking(parking);
        assertTrue(stopped.isStopConfirmed());
        // Only the 10 minutes up to the end are counted, not the 11 that have passed, and they are
        // charged 60.
        assertEquals(600, stopped.secondsPassed);
        assertEquals(PRICE_10_MINUTES, stopped.price, 1e-9);
    }

    @Test
    public void fetchActiveUpdatesParkingsTheServerEnded() throws Exception {
        Parking parking = facade.startParking(context, ZONE, "ZONE_DISPLAY", "EL10004", 10L, null);
        server.advanceClock(11 * 60_000);

        // The ended parking is still listed, now inactive and with 600 seconds passed.
        for (Parking listed : facade.fetchActive()) {
            if (listed.parkingId.equals(parking.parkingId)) {
                assertFalse(listed.isActive());
                assertEquals(600, listed.secondsPassed);
                return;
            }
        }
        fail("the ended parking left the store");
    }

    /**
     * Expects the extension to be refused with the given code, and expects ending to say whether
     * the exception is a ParkingExtendException. The AssertionError from fail is not an Exception,
     * so it is not caught here. Any refusal that is not a ServiceErrorException makes the cast
     * throw and fails the test.
     */
    private void assertRefused(Parking parking, long minutes, String errorCode, boolean ending) {
        try {
            facade.extendParking(parking, minutes);
            fail("extension of " + minutes + " minutes accepted");
        } catch (Exception e) {
            assertEquals(errorCode, ((ServiceErrorException) e).getErrorCode());
            assertEquals(ending, e instanceof ParkingExtendException);
        }
    }
}
