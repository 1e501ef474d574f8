/*
 * Shows parking zones on a Google map and lets a tap select one. The zone list and the selected
 * zone travel in the fragment arguments. onActivityCreated reads them and asks for the map only
 * when Play services report SUCCESS, so otherwise onMapReady and everything after it never runs.
 * onMapReady adds one marker per region at its vertex average, then waits for the first layout to
 * fit the camera. Taps go through onMapClick, which hit-tests each region and passes the zone to
 * the host activity; the viewport methods refit the camera and turn gestures off or on.
 */
package no.evralia.cardboard.main.parking.zone.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.glt.aquarius.utils.DisplayUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.ParkingZoneBundleManager;
import no.evralia.cardboard.utils.ViewTreeObserverCompat;

/**
 * Map of the zones' regions, one marker at the middle of each region. A tap inside a region, or on
 * its marker, selects that zone in the host ParkingZoneDetailsActivity.
 */
public class ParkingZoneMapFragment extends MapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Starting camera, shown until spanRegions fits the regions after layout.
     */
    private static final float NORWAY_ZOOM_LEVEL = 4.0f;
    private static final double NORWAY_LATITUDE_CENTER = 66.390361;
    private static final double NORWAY_LONGITUDE_CENTER = 14.407196;
    /**
     * Milliseconds, as passed to animateCamera.
     */
    private static final int CAMERA_ANIMATION_TIME = 350;
    /**
     * Converted to pixels with DisplayUtils.dpToPixels before it becomes the bounds padding.
     */
    private static final int MAP_PADDING_IN_DP = 50;

    private GoogleMap googleMap;
    /**
     * Replaced by the list from the arguments in onActivityCreated.
     */
    private List<ParkingZone> parkingZones = new ArrayList<>();
    /**
     * Decides which regions updateCamera fits, and changes on each tap that hits a region.
     */
    private ParkingZone selectedParkingZone;
    private final List<Marker> markers = new ArrayList<>();

    /**
     * The list is copied into a new ArrayList before bundling, so later changes to the caller's
     * list do not reach the fragment's arguments.
     */
    public static ParkingZoneMapFragment getInstance(List<ParkingZone> parkingZones, ParkingZone selectedParkingZone) {
        Bundle arguments = ParkingZoneBundleManager.createBundle(selectedParkingZone);
        ParkingZoneBundleManager.addParkingZoneList(arguments, new ArrayList<>(parkingZones));
        ParkingZoneMapFragment mapFragment = new ParkingZoneMapFragment();
        mapFragment.setArguments(arguments);
        return mapFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parkingZones = ParkingZoneBundleManager.extractParkingZoneList(getArguments());
        selectedParkingZone = ParkingZoneBundleManager.extractParkingZone(getArguments());
        // Without Play services getMapAsync is never called and googleMap stays null, which is why
        // the viewport methods check for null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Moves without animation to a fixed wide view so the map shows something before the
        // regions are fitted.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(NORWAY_LATITUDE_CENTER, NORWAY_LONGITUDE_CENTER), NORWAY_ZOOM_LEVEL));
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker sits at the point centerOf computes, so the centre match in onMapClick
                // selects its zone even when that point lies outside a concave region. Returning
                // false keeps the map's default marker behaviour, such as the info window.
                onMapClick(marker.getPosition());
                return false;
            }
        });
        // Zones without regions get no marker. A zone with several regions gets one marker per
        // region, each titled with its display id and with its name as snippet.
        for (ParkingZone zone : parkingZones) {
            if (zone.hasRegions()) {
                for (double[][] region : zone.regions) {
                    markers.add(googleMap.addMarker(new MarkerOptions().position(centerOf(region)).title(zone.displayId).snippet(zone.name)));
                }
            }
        }
        // newLatLngBounds needs the map view to have a size, so the first fit waits for layout.
        spanRegions();
    }

    /**
     * A plain average of the vertices, not the area centroid; index 0 is latitude and index 1 is
     * longitude. For example, (60,10), (60,12) and (62,11) give (60.667, 11).
     */
    private LatLng centerOf(double[][] region) {
        double latitude = 0;
        double longitude = 0;
        for (double[] point : region) {
            latitude += point[0];
            longitude += point[1];
        }
        return new LatLng(latitude / region.length, longitude / region.length);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The first zone in list order with a matching region wins, so overlapping regions resolve
        // to the earlier zone. A tap outside every region changes nothing.
        for (ParkingZone zone : parkingZones) {
            if (zone.hasRegions()) {
                for (double[][] region : zone.regions) {
                    // Exact equality with the centre catches marker taps, which pass the marker's
                    // position.
                    if (centerOf(region).equals(latLng) || contains(region, latLng)) {
                        selectParkingZone(zone);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Ray casting: the point is inside when a ray from it crosses the region's edges an odd number
     * of times.
     */
    private boolean contains(double[][] region, LatLng point) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass tests the edge from vertex
        // j to vertex i, and the last pass closes the polygon.
        for (int i = 0, j = region.length - 1; i < region.length; j = i++) {
            // An edge counts only if it straddles the point's latitude, which also keeps the
            // denominator from being zero. The crossing longitude is interpolated, and the flag
            // flips when the point lies west of it. For the square with latitudes 0..2 and
            // longitudes 0..2, the point (1,1) is straddled by the edges at longitude 0 and 2,
            // only 2 is east of it, so there is one flip and the point is inside.
            if ((region[i][0] > point.latitude) != (region[j][0] > point.latitude)
                    && point.longitude < (region[j][1] - region[i][1]) * (point.latitude - region[i][0]) / (region[j][0] - region[i][0]) + region[i][1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Keeps the selection for the next updateCamera and tells the host when it is a
     * ParkingZoneDetailsActivity; the camera is not moved here.
     */
    private void selectParkingZone(ParkingZone zone) {
        selectedParkingZone = zone;
        Activity activity = getActivity();
        if (activity instanceof ParkingZoneDetailsActivity) {
            ((ParkingZoneDetailsActivity) activity).setSelectedParkingZone(zone);
        }
    }

    /**
     * Runs updateCamera once after the next layout and then removes the listener, so later layouts
     * do not refit. If the view does not exist yet, nothing is fitted.
     */
    private void spanRegions() {
        if (getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateCamera(false);
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(getView(), this);
                }
            });
        }
    }

    /**
     * Fits the selected zone's regions, or all regions when no zone with regions is selected.
     */
    private void updateCamera(boolean animate) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoints = false;
        for (ParkingZone zone : parkingZones) {
            // With no selection, or with a selected zone that has no regions, every zone is
            // fitted; otherwise only zones whose non-null id equals the selected id are fitted.
            boolean fitThis = selectedParkingZone == null || !selectedParkingZone.hasRegions()
                    || zone.zoneId != null && zone.zoneId.equals(selectedParkingZone.zoneId);
            if (fitThis && zone.hasRegions()) {
                for (double[][] region : zone.regions) {
                    for (double[] point : region) {
                        builder.include(new LatLng(point[0], point[1]));
                        hasPoints = true;
                    }
                }
            }
        }
        // LatLngBounds.Builder.build throws when nothing was included, so without points the
        // camera stays where it is.
        if (hasPoints) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), DisplayUtils.dpToPixels(getResources(), MAP_PADDING_IN_DP));
            if (animate) {
                googleMap.animateCamera(cameraUpdate, CAMERA_ANIMATION_TIME, null);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Turns gestures off and refits the camera; the height factor is not read. Does nothing before
     * the map is ready.
     */
    public void onMapViewPortMinimized(float minimizedHeightFactor, boolean animateCameraChange) {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            updateCamera(animateCameraChange);
        }
    }

    /**
     * Turns gestures back on and refits with animation; the height factor is not read.
     */
    public void onMapViewPortMaximized(float maximizedHeightFactor) {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            updateCamera(true);
        }
    }
}
