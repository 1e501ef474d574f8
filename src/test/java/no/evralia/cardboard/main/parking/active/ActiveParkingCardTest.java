/*
 * Drives an ActiveParkingCardView shown in a bare Activity, for a 60-minute parking started on the
 * stub server. It covers the countdown, the extension picker, the stop dialog and summary, the
 * clearing of scheduled ticks when the screen is destroyed, refusing a pick that gives no later
 * end, binding with a pending push event, and the display of an ended parking. bind builds a new
 * screen and card each time, and its listener only records the extensions and stops that were
 * asked for. Tests make the server calls themselves and feed the result back with updateParking.
 */
package no.evralia.cardboard.main.parking.active;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.push.message.PushMessageType;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.view.BorderlessProgressButton;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveParkingCardTest {
    /**
     * Static so that every test instance starts its parking with a new plate: EL20001, then
     * EL20002, and so on.
     */
    private static int plates = 20000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the card's listener. The listener does no server work, so the tests call the
     * facade themselves.
     */
    private final List<Long> extensions = new ArrayList<>();
    private final List<String> stops = new ArrayList<>();
    private ParkingFacade facade;
    private ParkoServer server;
    private ActiveParkingCardView card;
    private ActivityController<Activity> screen;

    @Before
    public void showCard() throws Exception {
        // Runs async tasks inline so that server calls finish before the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = TestAccounts.logIn("+4790000016");
        facade = new ParkingFacade(app);
        // Starts a 60-minute parking in zone 3110 under a new plate.
        Parking parking = facade.startParking(app, "3110", "3110", "EL" + ++plates, 60L, null);
        bind(new ParkingCardConfig(parking));
    }

    private void bind(ParkingCardConfig config) {
        screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        card = new ActiveParkingCardView(activity);
        card.setParkingListener(new ActiveParkingListener() {
            @Override
            public void onExtendConfirmClicked(ActiveParkingCardView view, BorderlessProgressButton button, Long minutes) {
                extensions.add(minutes);
            }

            @Override
            public void onStopClicked(ActiveParkingCardView view, BorderlessProgressButton button) {
                stops.add(view.getParking().parkingId);
            }

            @Override
            public void onRemoveClicked(ActiveParkingCardView view) {
            }

            @Override
            public void onStatusCheckRequired(String parkingId, BorderlessProgressButton button) {
            }
        });
        // The config is set as the change listener before binding, so the card can report changes
        // back to the config it was built from.
        card.setConfigChangeListener(config);
        card.bindFromConfig(config);
        activity.setContentView(card);
        // Runs the UI work posted during binding, so the first count and the button visibility are
        // in place.
        idle();
    }

    @Test
    public void countsDownExtendsAndStops() throws Exception {
        // The count shows 60 minutes, or a few seconds less if a tick already passed.
        assertTrue(text(R.id.parking_count_view_count).matches("01:00:00|00:59:5\\d"));
        assertVisible(true, R.id.active_parking_card_extend_button, R.id.active_parking_card_stop_button);
        assertVisible(false, R.id.active_parking_card_remove_button, R.id.active_parking_time_picker);

        click(R.id.active_parking_card_extend_button);
        assertVisible(true, R.id.active_parking_time_picker, R.id.active_parking_card_extend_cancel_button);
        assertVisible(false, R.id.active_parking_card_stop_button);
        // One hour up and five minutes down picks 55 minutes. The shown end time is the current
        // end plus 55 minutes.
        press(R.id.active_parking_time_picker_one_hour, R.id.parking_time_minutes_plus_button);
        press(R.id.active_parking_time_picker_five_minutes, R.id.parking_time_minutes_minus_button);
        assertEquals(DateFormatter.getFormattedDateTimeRelative(app, card.getParking().endDate.getTime() + 55 * 60_000),
                text(R.id.active_parking_card_endtime_value));
        // A second click on the extend button confirms the pick, which the listener records as 55.
        click(R.id.active_parking_card_extend_button);
        assertEquals(55L, (long) extensions.get(0));

        // The card does not extend the parking itself: the test calls the server and passes the
        // result back, and onParkingExtended returns the card to its normal state.
        card.updateParking(facade.extendParking(card.getParking(), extensions.get(0)));
        card.onParkingExtended();
        idle();
        // 60 plus 55 minutes leaves 01:55:00, or a few seconds less.
        assertTrue(text(R.id.parking_count_view_count).matches("01:55:00|01:54:5\\d"));

        // Ten minutes pass on the server before the stop, and the summary shows them charged as kr
        // 60.
        server.advanceClock(10 * 60_000);
        click(R.id.active_parking_card_stop_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stop is confirmed in the dialog. Idling runs the listener, which records the parking
        // id.
        idle();
        assertEquals(card.getParking().parkingId, stops.get(0));
        // The stopped parking comes back from the server, and the card swaps the countdown for the
        // summary and the remove button.
        card.updateParking(facade.stopParking(card.getParking()));
        idle();
        assertEquals("kr 60", text(R.id.active_parking_card_summary_view));
        assertVisible(true, R.id.active_parking_card_remove_button, R.id.active_parking_card_summary_view);
        assertVisible(false, R.id.active_parking_card_stop_button, R.id.active_parking_card_count_view);
    }

    @Test
    public void closingTheScreenStopsTheCount() throws Exception {
        // Closes the screen from showCard first, so that its ticks cannot count in this test's
        // check.
        screen.pause().stop().destroy();
        // A null duration starts an ongoing parking, which counts upward with no end.
        bind(new ParkingCardConfig(facade.startParking(app, "3110", "3110", "EL" + ++plates, null, null)));
        // Lets the count tick for two seconds while the screen is alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // After destroy and two more minutes, ZERO means the looper has nothing scheduled, so the
        // card stopped its ticker.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void extensionWithoutALaterEndIsRefused() {
        click(R.id.active_parking_card_extend_button);
        // Five minutes down from an empty pick gives no later end. The confirm click shows the
        // refusal toast and never calls the listener.
        press(R.id.active_parking_time_picker_five_minutes, R.id.parking_time_minutes_minus_button);
        click(R.id.active_parking_card_extend_button);
        assertEquals(app.getString(R.string.active_parking_extend_not_possible), ShadowToast.getTextOfLatestToast());
        assertTrue(extensions.isEmpty());
    }

    @Test
    public void startedPushKeepsTheRegularStateCheck() {
        ParkingCardConfig config = new ParkingCardConfig(card.getParking());
        // With a parking-started push event pending, the card still shows its regular extend and
        // stop buttons.
        config.pendingPushEvent = new ParkingPushEvent(PushMessageType.PARKING_STARTED, card.getParking().parkingId);
        bind(config);
        assertVisible(true, R.id.active_parking_card_extend_button, R.id.active_parking_card_stop_button);
    }

    @Test
    public void timePassedOfAnEndedParkingCountsWholeDays() {
        Parking ended = new Parking("ended", "EL10000", "3110");
        // 86,700 seconds is 24 hours plus 300 seconds, shown as 1 d 0 h 5 min.
        ended.secondsPassed = 86_700;
        ended.setTotalSecondsRemaining(0L);
        ended.setStopConfirmed(true);
        bind(new ParkingCardConfig(ended));
        assertEquals("Parked 1 d 0 h 5 min ", text(R.id.active_parking_card_time_passed));
        assertVisible(true, R.id.active_parking_card_remove_button);
    }

    /**
     * The buttons are progress buttons. The click goes to the inner button view, and idling runs
     * what the click posted.
     */
    private void click(int buttonId) {
        card.findViewById(buttonId).findViewById(R.id.progress_button_button).performClick();
        idle();
    }

    /**
     * The picker buttons react to touch events, not clicks. Idling between down and up runs what
     * the down event posted before the release.
     */
    private void press(int pickerId, int buttonId) {
        View button = card.findViewById(pickerId).findViewById(buttonId);
        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void assertVisible(boolean visible, int... ids) {
        for (int id : ids) {
            // The view's resource name is the assertion message, so a failure names the view that
            // has the wrong visibility.
            assertEquals(app.getResources().getResourceEntryName(id), visible, card.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
