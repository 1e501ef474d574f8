/*
 * Runs MainActivity for an account that TestAccounts.logIn has logged in and registered, so every
 * test starts on the main screen. Tests cover drawer and back handling, the consent dialog at
 * start, the service start and push token registration, and receiver registration across pause and
 * resume. They also cover drawer navigation and the home list cards. home() builds a second
 * MainActivity with AsyncTasks run inline and its RecyclerView measured and laid out, because view
 * holders exist only for laid-out positions.
 */
package no.evralia.cardboard.main;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.firebaseanalytics.FirebaseAnalyticsAgreementStore;
import no.evralia.cardboard.main.history.list.HistoryActivity;
import no.evralia.cardboard.main.home.CardViewListAdapter;
import no.evralia.cardboard.main.home.data.CardViewListDataManager;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.facility.SelectParkingFacilityActivity;
import no.evralia.cardboard.push.register.PushTokenStore;
import no.evralia.cardboard.service.DataUpdateService;
import parkoserver.PushRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The push token test later looks up this same number's account on the server.
        TestAccounts.logIn("+4790000044");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the looper so work posted during start-up has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDrawerThenLeavesFromHome() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer);
        // The drawer is open when the activity starts.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        // The drawer slides shut as frames are drawn.
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        // Ten rounds of 100 ms give one second of looper time. Drawing a frame each round lets the
        // closing animation advance.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With the drawer shut, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksForAnalyticsConsentRegistersThePushTokenAndStartsTheRefreshService() throws Exception {
        // The latest dialog is the consent question shown at start.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores YES as the analytics choice.
        assertEquals(FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.YES, new FirebaseAnalyticsAgreementStore(activity).get());

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("no.evralia.parko.bluepark.ACTION_START_SELF_FOREGROUND", service.getAction());

        String token = FirebaseInstanceId.getInstance().getToken();
        // Polls up to 200 times, sleeping 25 ms and draining the looper each time (about 5 s),
        // until PushTokenStore holds the token.
        for (int i = 0; i < 200 && !token.equals(new PushTokenStore(activity).get()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server keeps the token under this account, keyed by the instance id.
        assertEquals(token, PushRoutes.tokens(StubServer.get().account("+4790000044")).get(FirebaseInstanceId.getInstance().getId()));
    }

    @Test
    public void theUpdateReceiverListensOnceWhileResumedAndNotWhilePaused() {
        Intent update = new Intent(DataUpdateService.ACTION_PERMITS_UPDATED);
        // Counts receivers already registered for the action, including the one from the activity
        // resumed in start(), so the new controller's share can be isolated.
        int others = shadowOf(activity.getApplication()).getReceiversForIntent(update).size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().resume().pause().resume();
        // Repeated pause and resume leave exactly one extra receiver, so registrations do not
        // stack.
        assertEquals(others + 1, shadowOf(activity.getApplication()).getReceiversForIntent(update).size());
        main.pause();
        // While paused, the new activity holds no receiver for the action.
        assertEquals(others, shadowOf(activity.getApplication()).getReceiversForIntent(update).size());
        main.stop().destroy();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.main_navigation);
        assertTrue(navigation.getMenu().findItem(R.id.nav_terms).isVisible());
        assertTrue(navigation.getMenu().findItem(R.id.nav_parking_facilities).isVisible());

        // Selecting the history entry does not start the screen at once, so the loop below polls
        // for it.
        navigation.getMenu().performIdentifierAction(R.id.nav_history, 0);
        Intent started = null;
        // Waits up to 200 rounds of 25 ms (about 5 s) for a started activity.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theFindParkingCardOpensTheFacilityList() {
        MainActivity main = home();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.home_fragment_recyclerview);
        CardViewListAdapter adapter = (CardViewListAdapter) list.getAdapter();
        // Ends as the last position holding the find-parking card, or -1 when there is none.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            position = adapter.getItemViewType(i) == CardViewListDataManager.TYPE_FIND_PARKING_CARD ? i : position;
        }
        assertTrue(position >= 0);
        // The click goes to the card view inside the item, not to the item itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.product_card_cardview).performClick();
        assertEquals(SelectParkingFacilityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParkingStoppedFromItsHomeCardLeavesNoAlarm() throws Exception {
        // The parking is started before home() builds its list, so the list includes this
        // parking's card.
        Parking parking = new ParkingFacade(activity).startParking(activity, "3110", "3110", "HL90342", 60L, null);
        MainActivity main = home();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.home_fragment_recyclerview);
        CardViewListAdapter adapter = (CardViewListAdapter) list.getAdapter();
        // Finds the parking's config in the adapter, turns it into a list position, and takes that
        // position's laid-out view.
        View card = list.findViewHolderForAdapterPosition(adapter.getListPosition(adapter.findParkingConfig(parking.parkingId))).itemView;
        // Presses the stop button and then confirms the dialog it opens.
        card.findViewById(R.id.active_parking_card_stop_button).findViewById(R.id.progress_button_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(adapter.findParkingConfig(parking.parkingId).parking.isStopConfirmed());
        // Once the stop is confirmed, no alarm is left scheduled.
        assertTrue(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /** A home screen whose tasks run at once, with its list laid out. */
    private static MainActivity home() {
        // The executor override is static, so AsyncTasks for the rest of the test also run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.home_fragment_recyclerview);
        // An exact 480 × 6000 size lays out enough cards that findViewHolderForAdapterPosition
        // finds the ones these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return main;
    }
}
