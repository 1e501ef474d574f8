/*
 * Tests the start-parking form under Robolectric for a logged-in test account whose stub server is
 * kept so its stored orders can be read. Each test opens a fresh form and picks a zone, either by
 * running the zone list for a result through chooseZone or by typing an id. It then enters a
 * vehicle, presses start, and checks the result intent, the server's records or the dialog shown.
 * The time-picker tests send raw touch events to the picker's buttons and move the main-looper
 * clock by exact amounts. idle runs only tasks already due, without advancing the clock.
 */
package no.evralia.cardboard.main.parking.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.login.services.client.store.ZonesServiceStore;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ActiveParkingRequest;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.TestCards;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TActiveParking;
import no.evralia.cardboard.main.parking.start.time.ParkingTimePicker;
import no.evralia.cardboard.main.parking.zone.SelectParkingZoneActivity;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.view.VehiclePicker;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartParkingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * screen drives the lifecycle, and form is its activity instance; openNewForm replaces both
     * together.
     */
    private ActivityController<StartParkingActivity> screen;
    private StartParkingActivity form;
    /**
     * Returned by logIn so tests can read the account's state on the stub server.
     */
    private ParkoServer server;

    @Before
    public void openForm() throws Exception {
        // AsyncTask background steps run on the calling thread; what they post to the main looper
        // still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = TestAccounts.logIn("+4790000026");
        openNewForm();
    }

    private void openNewForm() {
        // Tests that change stored data call this again, so that the new form reads that data when
        // it is created.
        screen = Robolectric.buildActivity(StartParkingActivity.class, StartParkingActivity.createLaunchIntent(app)).setup();
        form = screen.get();
        idle();
    }

    @Test
    public void startsAnOngoingParkingInAFreeZone() throws Exception {
        // Position 3 in the zone list is zone 4500, which starts without a payment card.
        chooseZone(3);
        ((VehiclePicker) form.findViewById(R.id.start_parking_vehicle_picker)).getVehicleInputView().setText("EL30001");
        form.findViewById(R.id.start_parking_button).performClick();
        idle();

        // Success finishes the form with RESULT_OK and the new parking in the result extras. An
        // ongoing parking is active and has no end date.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Parking parking = ParkingBundleManager.extractParking(shadowOf(form).getResultIntent().getExtras());
        assertEquals("4500", parking.zoneId);
        assertTrue(parking.isActive());
        assertNull(parking.endDate);
        boolean listed = false;
        // The server's active list must hold the same parking with no remaining seconds, because
        // it has no end time.
        for (TActiveParking active : new ActiveParkingRequest(app).execute().items) {
            listed |= active.parkingId.equals(parking.parkingId) && active.totalSecondsRemaining == null;
        }
        assertTrue(listed);
        // The typed registration number becomes the selected vehicle in VehicleStore.
        assertEquals("EL30001", new VehicleStore(app).getSelectedVehicle().regNumber);
    }

    @Test
    public void leavingWhileTheStartRunsLeavesTheFormUsable() {
        chooseZone(3);
        ((VehiclePicker) form.findViewById(R.id.start_parking_vehicle_picker)).getVehicleInputView().setText("EL30003");
        form.findViewById(R.id.start_parking_button).performClick();
        // Pausing before idle makes the start's posted result arrive while the form is paused.
        // After resume the form must still be open, with the start button enabled again.
        screen.pause();
        idle();
        screen.resume();
        assertFalse(form.isFinishing());
        assertTrue(form.findViewById(R.id.start_parking_button).isEnabled());
    }

    @Test
    public void aTypedZoneStartsWithTheOnlyPaymentCard() throws Exception {
        // A fresh ZonesService is stored and a single card registered before the form is reopened,
        // so the new form reads both when it is created.
        new ZonesServiceStore(app).save(new ZonesService());
        PaymentOption card = TestCards.register(app, TestCards.VISA_TEST_NUMBER, "12/39");
        openNewForm();
        ((EditText) form.findViewById(R.id.parking_zone_picker_input)).setText("3110");
        ((VehiclePicker) form.findViewById(R.id.start_parking_vehicle_picker)).getVehicleInputView().setText("EL30004");
        form.findViewById(R.id.start_parking_button).performClick();
        idle();

        Parking parking = ParkingBundleManager.extractParking(shadowOf(form).getResultIntent().getExtras());
        // Stopping the parking makes the stub server record an order. The last order's payment
        // type must match the caption of the only card.
        new ParkingFacade(app).stopParking(parking);
        List<TOrderHistoryItem> orders = server.account("+4790000026").state("orders", ArrayList::new);
        assertEquals(card.caption, orders.get(orders.size() - 1).payment.displayType);
    }

    @Test
    public void paidZoneWithoutAPaymentCardAsksForOne() {
        // Position 0 is a zone that needs a payment card. With none registered, start shows a
        // dialog asking for one, and the form stays open.
        chooseZone(0);
        ((VehiclePicker) form.findViewById(R.id.start_parking_vehicle_picker)).getVehicleInputView().setText("EL30002");
        form.findViewById(R.id.start_parking_button).performClick();
        idle();
        assertEquals("Add a payment card for BluePark to start parking.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void durationStepsFromOngoingToALimitedEndTime() {
        ParkingTimePicker picker = form.findViewById(R.id.start_parking_time_picker);
        // The picker starts in ongoing mode, where the limited-time buttons are disabled.
        assertFalse(picker.isLimitedTime());
        assertFalse(button(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button).isEnabled());

        form.findViewById(R.id.parking_time_picker_limited_radio_button).performClick();
        // After switching to limited time, one tap on the five-minute minus button shows 5 min.
        // One tap on the one-hour plus button makes 65 minutes, shown as 1 h, 5 min and as the
        // clock time now + 65 × 60 000 ms.
        press(R.id.parking_time_picker_five_minutes, R.id.parking_time_minutes_minus_button);
        assertEquals("5 min", text(R.id.parking_time_picker_limited_relative_time));
        press(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button);
        assertEquals("1 h, 5 min", text(R.id.parking_time_picker_limited_relative_time));
        assertEquals(DateFormatter.getFormattedDateTimeRelative(app, System.currentTimeMillis() + 65 * 60_000),
                text(R.id.parking_time_picker_limited_clock));
        assertTrue(picker.isLimitedTime());
        assertEquals(65, picker.getTotalMinutes());

        // Going back to ongoing mode turns limited time off and disables the buttons again.
        form.findViewById(R.id.parking_time_picker_ongoing_radio_button).performClick();
        assertFalse(picker.isLimitedTime());
        assertFalse(button(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button).isEnabled());
    }

    @Test
    public void aTimeButtonDisabledWhileHeldStopsRepeating() {
        ParkingTimePicker picker = form.findViewById(R.id.start_parking_time_picker);
        form.findViewById(R.id.parking_time_picker_limited_radio_button).performClick();
        View plus = button(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button);
        long now = SystemClock.uptimeMillis();
        // The button goes down and is still held when ongoing mode disables it. After the release,
        // 5 s more of clock must not let any repeat from the held button turn limited time back
        // on.
        plus.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        form.findViewById(R.id.parking_time_picker_ongoing_radio_button).performClick();
        plus.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(picker.isLimitedTime());
    }

    @Test
    public void priceIsFetchedOnlyASecondAfterTheLastChange() {
        chooseZone(0);
        form.findViewById(R.id.parking_time_picker_limited_radio_button).performClick();
        press(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button);
        String fetching = app.getString(R.string.start_parking_fetching_price);
        assertEquals(fetching, text(R.id.parking_time_picker_limited_time_price_estimate));

        // Worked timing: the second press comes 600 ms after the first, so the first press's
        // fetch, due at 1000 ms, would land 400 ms after the second. At 600 ms after the second
        // press the price is still fetching, so the wait restarted. At 600 + 400 = 1000 ms the
        // estimate shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(R.id.parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(fetching, text(R.id.parking_time_picker_limited_time_price_estimate));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Estimated price: kr 80", text(R.id.parking_time_picker_limited_time_price_estimate));
    }

    /** Opens the zone list from the form and picks the zone at the given position. */
    private void chooseZone(int position) {
        form.findViewById(R.id.parking_zone_picker_root).performClick();
        // The form starts the list for a result. The intent is taken from Robolectric's record,
        // and the list is built from it by hand.
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectParkingZoneActivity list = Robolectric.buildActivity(SelectParkingZoneActivity.class, intent).setup().get();
        idle();
        RecyclerView recycler = list.findViewById(R.id.select_zone_recyclerview);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // The holder is created with the position's own view type, so a header row and a zone row
        // each bind correctly.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        // Hands the list's result intent back to the form as if the list had finished with
        // RESULT_OK.
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
    }

    private View button(int pickerId, int buttonId) {
        return form.findViewById(pickerId).findViewById(buttonId);
    }

    private void press(int pickerId, int buttonId) {
        // A tap made of raw touch events: down, then run what the down posted, then up with the
        // same time stamps. The clock does not move while the button is held, so no delayed repeat
        // fires.
        View button = button(pickerId, buttonId);
        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs main-looper tasks that are already due without moving the clock. Delayed posts wait
        // for an explicit idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
