/*
 * Drives the parking-facility list and its details and map screen under Robolectric, against a
 * stub server and a logged-in test account. Each test opens the list through openList, which can
 * seed a last known location. It then opens a row or the map menu and launches the next started
 * activity by hand through launch, because Robolectric only records starts. AsyncTask background
 * steps run inline on the calling thread, and idle moves the paused main-looper clock by 20 ms so
 * that posted work and short delays run. Reflection reads private fields of the map fragment's map
 * object and resets static state in NavigationManager between navigation checks.
 */
package no.evralia.cardboard.main.parking.facility;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.facility.comm.ParkingFacilityFacade;
import no.evralia.cardboard.main.parking.facility.details.ParkingFacilityDetailsActivity;
import no.evralia.cardboard.main.parking.facility.details.ParkingFacilityMapFragment;
import no.evralia.cardboard.main.parking.facility.details.SearchBar;
import no.evralia.cardboard.main.parking.facility.store.UpdateFrequencyStore;
import no.evralia.cardboard.transport.TParkingFacility;
import no.evralia.cardboard.utils.NavigationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacilityScreensTest {
    /**
     * Preference key for the list screen's last refresh time. refreshesOnResumeOnlyAfterAMinute
     * writes and reads it through UpdateFrequencyStore, so it must match the key the screen itself
     * uses, or the test would see no change.
     */
    private static final String UPDATE_KEY = "KEY_TIME_SINCE_LAST_FACILITY_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        // The background step of each AsyncTask runs on the calling thread, so its work is done
        // when the call that started it returns; what it posts to the main looper still waits for
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestAccounts.logIn("+4790000005");
    }

    @Test
    public void listsFacilitiesByDistanceWithLabels() {
        // About 125 m from Bislett Garasje.
        SelectParkingFacilityActivity list = openList(location(59.9240, 10.7310)).get();
        // Rows follow distance from the seeded fix. The last row shows an empty distance, and it
        // is the facility that has no map position in rowOpensDetailsWithTheMapOrWithout, so an
        // unplaced facility sorts after every placed one.
        assertEquals(Arrays.asList("Bislett Garasje", "Aker Brygge P-hus", "Oslo S P-hus", "Trondheim Torg P-kjeller", "Fjordgata Parkering"),
                rows(list, R.id.parking_facility_list_item_title));
        // Under a kilometre the distance is whole metres (125 m); from a kilometre up it is
        // kilometres with one decimal (1.6 km, 391.2 km).
        assertEquals(Arrays.asList("125 m", "1.6 km", "1.9 km", "391.2 km", ""), rows(list, R.id.parking_facility_distance_text));
        // Subtitles differ by row: one shows a free-space count and another shows an address, so
        // each of the two rows is checked on its own.
        assertEquals("37 free spaces", rows(list, R.id.parking_facility_list_item_subtitle).get(1));
        assertEquals("Thereses gate 3, Oslo", rows(list, R.id.parking_facility_list_item_subtitle).get(0));

        // Without a location, a recycled row keeps no distance.
        ParkingFacilityListAdapter adapter = (ParkingFacilityListAdapter) ((RecyclerView) list.findViewById(R.id.select_zone_recyclerview)).getAdapter();
        // row binds a fresh holder while the location is still set, so its distance view starts
        // visible. Rebinding the same holder after clearing the location checks that binding hides
        // the view instead of keeping the old distance.
        RecyclerView.ViewHolder row = row(list.findViewById(R.id.select_zone_recyclerview), 0);
        adapter.setLocation(null);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.parking_facility_distance_text).getVisibility());
    }

    @Test
    public void listsFacilitiesByNameWithoutLocation() {
        // With no location the list falls back to alphabetical order by name.
        SelectParkingFacilityActivity list = openList(null).get();
        assertEquals(Arrays.asList("Aker Brygge P-hus", "Bislett Garasje", "Fjordgata Parkering", "Oslo S P-hus", "Trondheim Torg P-kjeller"),
                rows(list, R.id.parking_facility_list_item_title));
    }

    @Test
    public void refreshesOnResumeOnlyAfterAMinute() {
        ActivityController<SelectParkingFacilityActivity> list = openList(null);
        UpdateFrequencyStore store = new UpdateFrequencyStore(app);
        // 50 s ago is inside the one-minute window, so resuming must not refresh and the stored
        // time stays exactly as written.
        long recent = System.currentTimeMillis() - 50_000;
        store.setUpdateTime(UPDATE_KEY, recent);
        // The activity has to be paused first so that the controller can take it back through
        // resume, the step under test.
        list.pause().resume();
        idle();
        assertEquals(recent, store.getLastUpdateTimestamp(UPDATE_KEY));

        // At 60 s ago a refresh is expected, so a full minute already counts as due. The refresh
        // then writes a time newer than the one set here.
        long old = System.currentTimeMillis() - 60_000;
        store.setUpdateTime(UPDATE_KEY, old);
        list.pause().resume();
        idle();
        assertTrue(store.getLastUpdateTimestamp(UPDATE_KEY) > old);
    }

    @Test
    public void missingServiceShowsItsErrorAndFinishes() {
        // A null facilities service makes the screen show an error dialog. Pressing the dialog's
        // positive button must finish the list.
        SelectParkingFacilityActivity list = Robolectric.buildActivity(SelectParkingFacilityActivity.class,
                SelectParkingFacilityActivity.createLaunchIntent(app, null)).setup().get();
        idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowOpensDetailsWithTheMapOrWithout() {
        SelectParkingFacilityActivity list = openList(null).get();
        // Position 3 in the name-ordered list is a facility with coordinates, so its details open
        // with the map and the panel anchored.
        ParkingFacilityDetailsActivity located = openRow(list, 3);
        assertEquals("Oslo S P-hus", located.getSupportActionBar().getTitle());
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel(located).getPanelState());

        // Position 2 has no map position. The layout then has no sliding panel, a notice takes the
        // map's place, and navigating shows a toast instead of starting an app.
        ParkingFacilityDetailsActivity unlocated = openRow(list, 2);
        assertNull(panel(unlocated));
        TextView unavailable = unlocated.findViewById(R.id.parking_zone_details_map_unavailable_text);
        assertTrue(unavailable.getText().toString().startsWith("No map position is known for"));
        clickNavigate(unlocated);
        assertEquals(app.getString(R.string.navigation_error_no_location), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapSelectsFacilitiesAndDrivesThePanel() {
        SelectParkingFacilityActivity list = openList(null).get();
        // The map menu item starts the details screen. With no facility picked yet, the panel
        // starts hidden.
        shadowOf(list).clickMenuItem(R.id.select_zone_menu_map_item);
        ParkingFacilityDetailsActivity map = launch(shadowOf(list).getNextStartedActivity());
        SlidingUpPanelLayout panel = panel(map);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());

        ParkingFacilityMapFragment fragment = (ParkingFacilityMapFragment) map.getFragmentManager().findFragmentById(R.id.parking_zone_map_fragment_container);
        // A tap far from every facility picks nothing, so the panel stays hidden.
        fragment.onMapClick(new LatLng(59.9, 10.7));
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        // A tap on Oslo S P-hus's position (the same 59.911, 10.753 used in the navigation URI)
        // selects it. settle runs the slide so the panel reaches COLLAPSED.
        fragment.onMapClick(new LatLng(59.9110, 10.7530));
        settle(panel);
        assertEquals("Oslo S P-hus", map.getSupportActionBar().getTitle());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        // Tapping the name in the panel raises the panel to its anchored height.
        map.findViewById(R.id.parking_facility_slide_up_facility_name).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());

        // The list menu item goes back by finishing the map screen.
        shadowOf(map).clickMenuItem(R.id.show_facility_list);
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapTurnsOnTheLocationLayerWhenLocationIsGranted() throws Exception {
        ParkingFacilityDetailsActivity details = openRow(openList(null).get(), 3);
        Intent request = null;
        // Robolectric records the permission request as a started activity with the
        // request-permissions action. The loop drains every recorded start and keeps that one so
        // its result can be delivered.
        for (Intent started; (started = shadowOf(details).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) request = started;
        }
        // The permission is granted before the result arrives, so a permission check made while
        // the screen handles that result also passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Reads the location-layer flag through reflection on the map object that the fragment
        // holds.
        assertTrue((Boolean) field(googleMap(details), "myLocationEnabled"));
    }

    @Test
    public void mapWithoutPlacedFacilitiesKeepsTheWideView() throws Exception {
        // The facade gives a facility without coordinates the position 0, 0.
        ParkingFacility unsurveyed = ParkingFacilityFacade.toParkingFacility(new TParkingFacility());
        // The details screen is launched with only that facility and no selection. With nothing
        // placed, the camera must stay at NORWAY_ZOOM_LEVEL instead of zooming to 0, 0.
        ParkingFacilityDetailsActivity map = launch(ParkingFacilityDetailsActivity.createLaunchIntent(app, Arrays.asList(unsurveyed), null));
        assertEquals(ParkingFacilityMapFragment.NORWAY_ZOOM_LEVEL, ((CameraPosition) field(googleMap(map), "cameraPosition")).zoom, 0f);
    }

    @Test
    public void searchFieldMovesDownOnBack() {
        // SearchBar is hosted in a bare activity with the app theme, above a plain EditText that
        // is the next view downward.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new SearchBar(host, null));
        EditText below = new EditText(host);
        column.addView(below);
        host.setContentView(column);
        idle();
        View field = column.findViewById(R.id.select_zone_search_filter);
        field.requestFocus();
        // Releasing the back key on the search field must hand focus to the view below it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(below.hasFocus());
    }

    @Test
    public void navigatesWithTheInstalledApps() throws Exception {
        ParkingFacilityDetailsActivity details = openRow(openList(null).get(), 3);
        // Maps app only: a view intent whose navigation URI holds the facility's coordinates.
        // Other app only: an intent with the latitude as a double extra. Both: nothing starts and
        // a chooser dialog lists the two. Neither: nothing starts.
        assertEquals("google.navigation:q=59.911,10.753", navigateWith(details, true, false).getData().toString());
        assertEquals(59.911, navigateWith(details, false, true).getDoubleExtra("free_text_latitude", 0), 1e-9);
        assertNull(navigateWith(details, true, true));
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        assertNull(navigateWith(details, false, false));
    }

    /**
     * Sets which of the two navigation intents resolve, clears NavigationManager's static state,
     * and drains earlier starts. It then clicks navigate and returns the intent that click starts,
     * or null when it starts none.
     */
    private Intent navigateWith(ParkingFacilityDetailsActivity details, boolean maps, boolean navigon) throws Exception {
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0.0,0.0")).setPackage("com.google.android.apps.maps"), maps);
        install(new Intent("android.intent.action.navigon.START_PUBLIC"), navigon);
        // NavigationManager keeps state in these static fields across calls and tests. Each field
        // is reset according to its type: the boolean is set to false and the list is emptied in
        // place.
        for (String name : new String[]{"sInitialized", "sAvailableSoftware"}) {
            Field field = NavigationManager.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == boolean.class) field.setBoolean(null, false); else ((List<?>) field.get(null)).clear();
        }
        while (shadowOf(details).getNextStartedActivity() != null) {
            // drops the earlier launches and the location permission request
        }
        clickNavigate(details);
        return shadowOf(details).getNextStartedActivity();
    }

    private void install(Intent intent, boolean installed) {
        // Intents with no package get a fixed package name for their resolve entry.
        String packageName = intent.getPackage() != null ? intent.getPackage() : "com.navigon";
        // Any earlier entry is removed first, so each call sets the installed state instead of
        // adding to it.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(intent, packageName);
        if (installed) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Navigate";
            info.activityInfo.nonLocalizedLabel = packageName;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = packageName;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    private void clickNavigate(ParkingFacilityDetailsActivity details) {
        // The navigate control is the inner button of the progress button in the slide-up panel.
        // idle lets the work it posts finish.
        details.findViewById(R.id.parking_facility_slide_up_select_button).findViewById(R.id.progress_button_button).performClick();
        idle();
    }

    /**
     * A non-null location grants fine location and sets the fix as last known on every provider,
     * so any provider the screen asks returns it. null leaves location unset. The list gets the
     * facilities service stored for the logged-in account.
     */
    private ActivityController<SelectParkingFacilityActivity> openList(Location location) {
        if (location != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager manager = app.getSystemService(LocationManager.class);
            for (String provider : manager.getAllProviders()) {
                shadowOf(manager).setLastKnownLocation(provider, location);
            }
        }
        ActivityController<SelectParkingFacilityActivity> controller = Robolectric.buildActivity(SelectParkingFacilityActivity.class,
                SelectParkingFacilityActivity.createLaunchIntent(app, new ClientServicesStore(app).getFacilitiesService())).setup();
        idle();
        return controller;
    }

    private ParkingFacilityDetailsActivity openRow(SelectParkingFacilityActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.select_zone_recyclerview);
        // The click on a freshly bound holder makes the list start details. That start is then
        // launched by hand.
        row(recycler, position).itemView.performClick();
        return launch(shadowOf(list).getNextStartedActivity());
    }

    private ParkingFacilityDetailsActivity launch(Intent intent) {
        // Robolectric only records started activities, so the recorded intent is built here and
        // run through setup, then the looper is idled for posted work.
        ParkingFacilityDetailsActivity details = Robolectric.buildActivity(ParkingFacilityDetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    private static Object googleMap(ParkingFacilityDetailsActivity details) throws Exception {
        return field(details.getFragmentManager().findFragmentById(R.id.parking_zone_map_fragment_container), "googleMap");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class and not its superclasses, so the
        // field must be declared on the runtime class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static SlidingUpPanelLayout panel(ParkingFacilityDetailsActivity details) {
        return details.findViewById(R.id.parking_zone_details_sliding_layout);
    }

    private static List<String> rows(SelectParkingFacilityActivity list, int textId) {
        RecyclerView recycler = list.findViewById(R.id.select_zone_recyclerview);
        List<String> texts = new ArrayList<>();
        // Binds a new holder for each adapter position and collects the text of the given view
        // from each one.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(recycler, i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // Every position is created with view type 0, so this fits only a list with a single row
        // type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the fix with the current wall-clock and elapsed-realtime times, as a fix from a
        // live provider would carry.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Runs the panel's slide animation, which a drawn frame would run. */
    private static void settle(SlidingUpPanelLayout panel) {
        // Sixty rounds of 20 ms move the clock by 1.2 s. computeScroll is called after each step,
        // as a drawn frame would call it, to give the slide time to finish.
        for (int frame = 0; frame < 60; frame++) {
            idle();
            panel.computeScroll();
        }
    }

    private static void idle() {
        // Moves the paused main-looper clock forward by 20 ms and runs everything due by then, so
        // short delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
