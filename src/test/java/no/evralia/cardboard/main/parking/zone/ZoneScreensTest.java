/*
 * Tests the parking-zone list and its details and map screen under Robolectric for a logged-in
 * test account. openList builds the list with the zones service stored for the account, then idles
 * so the fetched zones are shown. rows reads back each row's header or title text, and row binds a
 * holder of the position's own view type. Selections are read from a finishing activity's result
 * through result, and a details screen's result can be fed back to the list that started it.
 * AsyncTask background steps run on the calling thread unless a test swaps the executor to hold
 * them back.
 */
package no.evralia.cardboard.main.parking.zone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.zone.details.ParkingZoneDetailsActivity;
import no.evralia.cardboard.main.parking.zone.details.ParkingZoneMapFragment;
import no.evralia.cardboard.main.parking.zone.list.ParkingZoneListAdapter;
import no.evralia.cardboard.main.parking.zone.suggest.ParkingZoneSuggestionFacade;
import no.evralia.cardboard.utils.location.LocationProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoneScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // Background steps run inline, so a fetch is done when the call that started it returns;
        // its posted result still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestAccounts.logIn("+4790000006");
    }

    @Test
    public void filterMarksMatchesAndOffersTheTypedZone() {
        SelectParkingZoneActivity list = openList();
        // With no filter, the four fetched zones are listed with no header.
        assertEquals(Arrays.asList("3001", "3002", "3110", "4500"), rows(list));

        // A filter that matches no zone shows a custom-zone header, with the typed text as a row
        // of its own.
        filter(list, "30021");
        assertEquals(Arrays.asList(app.getString(R.string.zones_header_custom), "30021"), rows(list));
        // An exact match shows only that zone and no custom entry.
        filter(list, "3002");
        assertEquals(Arrays.asList("3002"), rows(list));

        // A prefix that matches several zones puts the custom entry first, then the matches. For
        // 300 that is the header, 300, 3001 and 3002.
        filter(list, "300");
        assertEquals(Arrays.asList(app.getString(R.string.zones_header_custom), "300", "3001", "3002"), rows(list));
        // In 3001 the first three characters match, and the last span over them carries the brand
        // colour. The fourth character stays black.
        Spanned title = (Spanned) ((TextView) row(list, 2).itemView.findViewById(R.id.parking_zone_list_item_title)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(app.getColor(R.color.brandColor), spans[spans.length - 1].getForegroundColor());
        assertEquals(app.getColor(R.color.black), title.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());

        // Row 1 is the custom entry. Clicking it returns the typed text as the zone id.
        row(list, 1).itemView.performClick();
        assertEquals("300", result(list).zoneId);
    }

    @Test
    public void aTypedZoneThatArrivesWithTheListIsListedWithItsData() {
        List<Runnable> fetches = new ArrayList<>();
        // Fetches are queued instead of run, so the filter is typed while the list is still empty.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        SelectParkingZoneActivity list = Robolectric.buildActivity(SelectParkingZoneActivity.class,
                SelectParkingZoneActivity.createLaunchIntent(app, new ClientServicesStore(app).getZonesService(), null)).setup().get();
        filter(list, "3110");
        // Running the queued fetches delivers the zones. The typed 3110 must then show as the
        // listed zone with its fetched name, not as a bare custom entry.
        fetches.forEach(Runnable::run);
        idle();
        assertEquals(Arrays.asList("3110"), rows(list));
        row(list, 0).itemView.performClick();
        assertEquals("Bjørvika", result(list).name);
    }

    @Test
    public void zonesWithoutAnIdAreFilteredSelectedAndSuggested() {
        SelectParkingZoneActivity list = openList();
        ParkingZoneListAdapter adapter = (ParkingZoneListAdapter) ((RecyclerView) list.findViewById(R.id.select_zone_recyclerview)).getAdapter();
        ParkingZone withoutId = new ParkingZone();
        withoutId.displayId = "Harbour";
        ParkingZone sentrum = new ParkingZone();
        sentrum.zoneId = "3001";
        sentrum.displayId = "3001";
        // Replaces the adapter's zones with one that has only a displayId and one that has both
        // ids.
        adapter.setParkingZones(Arrays.asList(withoutId, sentrum));

        filter(list, "30");
        // The zone without a zoneId stays in the filtered list even though Harbour does not match
        // 30.
        assertEquals(Arrays.asList(app.getString(R.string.zones_header_custom), "30", "Harbour", "3001"), rows(list));
        // Marking 3001 selected shows the icon on its row, position 3 after the header, the typed
        // entry and Harbour.
        adapter.setSelectedZone("3001", "3001");
        assertEquals(View.VISIBLE, row(list, 3).itemView.findViewById(R.id.parking_zone_list_item_icon).getVisibility());

        filter(list, "");
        // With the filter cleared, the suggestion is listed under a Suggested zone header ahead of
        // the rest and is not repeated below.
        list.onZoneSuggestionChanged(withoutId);
        assertEquals(Arrays.asList("Suggested zone", "Harbour", "3001"), rows(list));
    }

    @Test
    public void suggestsTheZoneAtTheDevicesPosition() throws Exception {
        // Earlier tests' suggestion and location live on in static fields of the sandbox.
        for (Class<?> owner : new Class<?>[]{ParkingZoneSuggestionFacade.class, LocationProvider.class}) {
            for (Field field : owner.getDeclaredFields()) {
                // set(null, null) works only for reference fields, so this loop relies on every
                // non-final static field of these classes being a reference.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The fix lies in zone 3002's region, the same point
        // mapTapSelectsTheZoneWhoseRegionHoldsIt taps. It is set as last known on every provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.923);
        location.setLongitude(10.760);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = app.getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
        SelectParkingZoneActivity list = openList();
        // The zone at the device's position comes first under the suggestion header. The remaining
        // zones follow, and 3002 is not repeated.
        assertEquals(Arrays.asList("Suggested zone", "3002", "3001", "3110", "4500"), rows(list));
    }

    @Test
    public void detailsShowTheMapOrItsNoticeAndSelectReturnsTheZone() {
        SelectParkingZoneActivity list = openList();
        // Row 0 has a map, so its details open on the map with the panel anchored.
        ParkingZoneDetailsActivity mapped = openDetails(list, 0);
        assertEquals("Sentrum", mapped.getSupportActionBar().getTitle());
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED,
                ((SlidingUpPanelLayout) mapped.findViewById(R.id.parking_zone_details_sliding_layout)).getPanelState());

        // Row 2 has no map: there is no sliding panel and a notice is shown instead, while the
        // select button still returns the zone.
        ParkingZoneDetailsActivity unmapped = openDetails(list, 2);
        assertNull(unmapped.findViewById(R.id.parking_zone_details_sliding_layout));
        assertEquals("No map is available for the zone.",
                ((TextView) unmapped.findViewById(R.id.parking_zone_details_map_unavailable_text)).getText().toString());
        unmapped.findViewById(R.id.parking_zone_slide_up_select_button).findViewById(R.id.progress_button_button).performClick();
        assertEquals("3110", result(unmapped).zoneId);

        // openDetails only peeked at the started intent, so it is still queued here. Feeding the
        // details' result back makes the list finish with that zone.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(unmapped).getResultIntent());
        assertEquals("3110", result(list).zoneId);
    }

    @Test
    public void mapTapSelectsTheZoneWhoseRegionHoldsIt() {
        SelectParkingZoneActivity list = openList();
        // The map menu starts the details screen for a result. With no zone chosen yet, the panel
        // starts hidden.
        shadowOf(list).clickMenuItem(R.id.select_zone_menu_map_item);
        ParkingZoneDetailsActivity map = Robolectric.buildActivity(ParkingZoneDetailsActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        idle();
        SlidingUpPanelLayout panel = map.findViewById(R.id.parking_zone_details_sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());

        ParkingZoneMapFragment fragment = (ParkingZoneMapFragment) map.getFragmentManager().findFragmentById(R.id.parking_zone_map_fragment_container);
        // A tap inside a zone's region selects that zone; the title and the panel's zone id then
        // show it.
        fragment.onMapClick(new LatLng(59.923, 10.760));
        idle();
        assertEquals("Grünerløkka", map.getSupportActionBar().getTitle());
        assertEquals("3002", ((TextView) map.findViewById(R.id.parking_zone_slide_up_zone_id)).getText().toString());
    }

    private SelectParkingZoneActivity openList() {
        // The list gets the zones service stored for the account and no preselected zone; idle
        // lets the fetched zones appear.
        SelectParkingZoneActivity list = Robolectric.buildActivity(SelectParkingZoneActivity.class,
                SelectParkingZoneActivity.createLaunchIntent(app, new ClientServicesStore(app).getZonesService(), null)).setup().get();
        idle();
        return list;
    }

    private ParkingZoneDetailsActivity openDetails(SelectParkingZoneActivity list, int position) {
        // Clicks the row's details icon and builds the started details activity. The request is
        // only peeked at, so it stays queued for a result to be fed back later.
        row(list, position).itemView.findViewById(R.id.parking_zone_list_item_details_icon).performClick();
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        ParkingZoneDetailsActivity details = Robolectric.buildActivity(ParkingZoneDetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    private static void filter(SelectParkingZoneActivity list, String text) {
        ((EditText) list.findViewById(R.id.select_zone_search_filter)).setText(text);
        idle();
    }

    private static ParkingZone result(Activity activity) {
        // The activity must already be finishing with RESULT_OK, so a missing result fails here
        // before the extras are read.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return ParkingZoneBundleManager.extractParkingZone(shadowOf(activity).getResultIntent().getExtras());
    }

    private static List<String> rows(SelectParkingZoneActivity list) {
        RecyclerView recycler = list.findViewById(R.id.select_zone_recyclerview);
        List<String> texts = new ArrayList<>();
        // Header rows carry a header title view and zone rows a title view; the header text wins
        // when present. Each row is bound twice, once for each lookup.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            TextView header = row(list, i).itemView.findViewById(R.id.list_section_header_title_view);
            TextView title = row(list, i).itemView.findViewById(R.id.parking_zone_list_item_title);
            texts.add((header != null ? header : title).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(SelectParkingZoneActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.select_zone_recyclerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // The position's own view type is used, so headers and zone rows each get a matching
        // holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static void idle() {
        // Runs main-looper tasks that are already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
