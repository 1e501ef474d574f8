/*
 * Shows parking facilities as markers on a Google map and keeps the selected facility in sync with
 * the hosting details activity. onActivityCreated reads the facility list and the selected
 * facility from the arguments. It requests the map only when at least one facility has location
 * data and Google Play services is available. Once the map is ready, onMapReady asks for fine
 * location, and initMap wires listeners, adds markers, opens the selected marker's info window and
 * positions the camera after the first layout. Marker taps, map taps and info-window taps are
 * forwarded to ParkingFacilityDetailsActivity. The host then resizes the viewport through the two
 * onMapViewPort methods, which do nothing until the map exists.
 */
package no.evralia.cardboard.main.parking.facility.details;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.ViewTreeObserver;

import com.glt.aquarius.utils.DisplayUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.facility.ParkingFacility;
import no.evralia.cardboard.main.parking.facility.ParkingFacilityBundleManager;
import no.evralia.cardboard.utils.ViewTreeObserverCompat;
import no.evralia.cardboard.utils.permission.PermissionGuard;
import no.evralia.cardboard.utils.permission.PermittedAction;

public class ParkingFacilityMapFragment extends MapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Default camera centre and zoom, used as the starting view and as the fallback when no marker
     * exists.
     */
    public static final float NORWAY_ZOOM_LEVEL = 4.0f;
    /**
     * Zoom used when the camera focuses on a single selected facility.
     */
    public static final float MAX_ZOOM_LEVEL = 16.0f;
    public static final double NORWAY_LATITUDE_CENTER = 66.390361;
    public static final double NORWAY_LONGITUDE_CENTER = 14.407196;

    /**
     * Separate request codes so onActivityResult and onRequestPermissionsResult can tell the Play
     * services dialog from the location permission request.
     */
    public static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 2;

    /**
     * Null until onMapReady; the viewport methods check it before touching the map.
     */
    private GoogleMap googleMap;
    /**
     * Written only by the location change listener.
     */
    private Location myLocation;

    private float availableHeightFactor = 1.0f;
    private ParkingFacility selectedParkingFacility;
    /**
     * Holds markers only for facilities that passed both location checks, in list order; read by
     * the info-window and bounds code.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Starts empty and is replaced from the arguments in onActivityCreated.
     */
    private List<ParkingFacility> parkingFacilities = new ArrayList<>();

    /**
     * Animation duration in milliseconds passed to animateCamera.
     */
    private static final int CAMERA_ANIMATION_TIME = 350;
    /**
     * Margin kept around fitted markers; converted to pixels before use.
     */
    private static final int MAP_PADDING_IN_DP = 50;

    /**
     * Packs the selected facility and a new ArrayList copy of the list into the arguments bundle,
     * so the fragment rebuilds both from arguments in onActivityCreated.
     */
    public static ParkingFacilityMapFragment getInstance(List<ParkingFacility> parkingFacilities, ParkingFacility selectedParkingFacility) {
        Bundle arguments = ParkingFacilityBundleManager.createBundle(selectedParkingFacility);
        ParkingFacilityBundleManager.addParkingFacility(arguments, new ArrayList<>(parkingFacilities));
        ParkingFacilityMapFragment mapFragment = new ParkingFacilityMapFragment();
        mapFragment.setArguments(arguments);
        return mapFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setParkingFacilitiesList();
        setSelectedParkingFacility();
        // Short-circuit order means the Play services check, and any dialog it shows, runs only
        // when some facility can be placed on the map; otherwise the map is never requested.
        if (hasFacilityWithLocationData() && checkMapSupport()) {
            getMapAsync(this);
        }
    }

    private void setParkingFacilitiesList() {
        parkingFacilities = ParkingFacilityBundleManager.extractParkingFacilityList(getArguments());
    }

    private void setSelectedParkingFacility() {
        selectedParkingFacility = ParkingFacilityBundleManager.extractParkingFacility(getArguments());
    }

    /**
     * Stops at the first facility with location data; an empty list gives false.
     */
    private boolean hasFacilityWithLocationData() {
        boolean hasLocationData = false;
        for (ParkingFacility parkingFacility : parkingFacilities) {
            if (parkingFacility.hasLocationData()) {
                hasLocationData = true;
                break;
            }
        }
        return hasLocationData;
    }

    /**
     * Any result other than SUCCESS returns false, and a resolution dialog is shown only for
     * user-resolvable errors. Map loading then waits for onActivityResult.
     */
    private boolean checkMapSupport() {
        boolean googleServicesAvailable = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, REQUEST_CODE_GOOGLE_PLAY_SERVICES).show();
            }
            googleServicesAvailable = false;
        }
        return googleServicesAvailable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the Play services dialog, RESULT_OK requests the map again; other results leave it
        // unloaded. Unrelated request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    getMapAsync(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The permission request runs before initMap. initMap sets the my-location layer from the
        // current permission, and the later answer switches it on or off.
        this.checkFineLocationPermission();
        this.initMap();
    }

    private void checkFineLocationPermission() {
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
    }

    private boolean hasLocationPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asked through this fragment, so its onRequestPermissionsResult gets the answer. Below API 23
     * the permission is granted at install and this is never reached.
     */
    private void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
               REQUEST_CODE_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION: {
                // An empty result array counts as a denial. Other request codes are ignored.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onFineLocationGranted();
                } else {
                    onFineLocationDenied();
                }
                return;
            }
        }
    }

    private void onFineLocationGranted() {
        // Goes through PermissionGuard because setMyLocationEnabled declares a SecurityException
        // when the location permission is missing.
        PermissionGuard.safeExecute(new PermittedAction() {
            @Override
            public void execute() throws SecurityException {
                googleMap.setMyLocationEnabled(true);
            }
        });
    }

    private void onFineLocationDenied() {
        PermissionGuard.safeExecute(new PermittedAction() {
            @Override
            public void execute() throws SecurityException {
                googleMap.setMyLocationEnabled(false);
            }
        });
    }

    private void initMap() {
        PermissionGuard.safeExecute(new PermittedAction() {
            @Override
            public void execute() throws SecurityException {
                googleMap.setMyLocationEnabled(hasLocationPermission());
            }
        });
        // Starts from the default view. The final camera is set later in spanRegions, because a
        // bounds update with padding needs the map to be laid out.
        googleMap.moveCamera(createNorwayCameraUpdate());
        googleMap.setOnMyLocationChangeListener(createLocationChangeListener());
        googleMap.setOnMarkerClickListener(createMarkerClickListener());
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraChangeListener(createCameraChangeListener());
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setOnInfoWindowClickListener(this);
        // Markers must exist before showInfoWindowForSelectedFacility and spanRegions read the
        // markers list.
        for (ParkingFacility parkingFacility : parkingFacilities) {
            addFacilityMarkers(parkingFacility);
        }
        showInfoWindowForSelectedFacility();
        spanRegions();
    }

    private CameraUpdate createNorwayCameraUpdate() {
        return CameraUpdateFactory.newLatLngZoom(new LatLng(NORWAY_LATITUDE_CENTER, NORWAY_LONGITUDE_CENTER), NORWAY_ZOOM_LEVEL);
    }

    @NonNull
    private GoogleMap.OnMyLocationChangeListener createLocationChangeListener() {
        return new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                myLocation = location;
            }
        };
    }

    @NonNull
    private GoogleMap.OnMarkerClickListener createMarkerClickListener() {
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reuses the map-click lookup with the marker's exact position. Returning false
                // keeps the map's default marker behaviour of centring the marker and opening its
                // info window.
                onMapClick(marker.getPosition());
                return false;
            }
        };
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The selection changes only when the tapped position exactly equals a facility's
        // coordinates; otherwise the previous selection stays.
        ParkingFacility parkingFacility = getFacilityForPosition(latLng);
        if (parkingFacility != null) {
            setSelectedParkingFacility(parkingFacility);
        }
    }

    private void addFacilityMarkers(ParkingFacility parkingFacility) {
        // Skips facilities without location data or whose lat or lon is not above zero. For
        // example, lat 59.9 and lon 10.7 passes, while lon 0.0 is skipped.
        if (parkingFacility.hasLocationData() && hasValidLatLngValues(parkingFacility)) {
            LatLng facilityLatLng = new LatLng(parkingFacility.lat, parkingFacility.lon);
            MarkerOptions markerOptions = new MarkerOptions().position(facilityLatLng).title(parkingFacility.name)
                    .snippet(getSubtitle(parkingFacility)).icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(R.drawable.ic_map_marker_parking)));
            Marker marker = googleMap.addMarker(markerOptions);
            // Centres the icon on the position instead of the default bottom-centre anchor.
            marker.setAnchor(0.5f, 0.5f);
            markers.add(marker);
        }
    }

    private boolean hasValidLatLngValues(ParkingFacility parkingFacility) {
        return parkingFacility.lat > 0.0 && parkingFacility.lon > 0.0;
    }

    /**
     * When availability is set, its count fills the string resource, so 12 gives "12 free spaces".
     * Otherwise the address is used, or "" when that is null too.
     */
    private String getSubtitle(ParkingFacility parkingFacility) {
        return parkingFacility.availability != null ?
               String.format(getActivity().getBaseContext().getString(R.string.parking_facility_availabilty_info_sub_title),
                             String.valueOf(parkingFacility.availability.intValue())) :
               parkingFacility.address != null ? parkingFacility.address :"";
    }

    // Renders a drawable resource into a bitmap so it can be used as a marker icon
    public Bitmap getBitmapFromVectorDrawable(int resourceId) {
        Drawable vectorDrawable = AppCompatDrawableManager.get().getDrawable(getActivity().getBaseContext(), resourceId);
        // Before Lollipop the drawable is wrapped with DrawableCompat and mutated, so drawing it
        // does not change state shared with other users of the resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = DrawableCompat.wrap(vectorDrawable).mutate();
        }

        // The bitmap takes the drawable's intrinsic pixel size, and the bounds cover the whole
        // canvas so the drawable fills it.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                                            vectorDrawable.getIntrinsicHeight(),
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private void showInfoWindowForSelectedFacility() {
        // Matches markers with LatLng.equals against the selected coordinates. If several markers
        // match, each gets showInfoWindow, but the map shows only one info window at a time.
        if (selectedParkingFacility != null && selectedParkingFacility.hasLocationData()) {
            for (Marker marker : markers) {
                if (marker.getPosition().equals(getLatlongForSelected())) {
                    marker.showInfoWindow();
                }
            }
        }
    }

    private LatLng getLatlongForSelected() {
        return new LatLng(selectedParkingFacility.lat, selectedParkingFacility.lon);
    }

    /**
     * Returns the first facility in list order whose coordinates match exactly, or null when none
     * match or the list is null.
     */
    private ParkingFacility getFacilityForPosition(LatLng latLng) {
        if (parkingFacilities != null) {
            for (ParkingFacility parkingFacility : parkingFacilities) {
                if (positionIsSameAsFacility(latLng, parkingFacility)) {
                    return parkingFacility;
                }
            }
        }
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        showSlidingPanel();
    }

    private void showSlidingPanel() {
        Activity activity = getActivity();
        // Only a ParkingFacilityDetailsActivity host reacts; any other host, or no activity, makes
        // the tap a no-op.
        if(activity instanceof ParkingFacilityDetailsActivity) {
            ((ParkingFacilityDetailsActivity)activity).anchorSlidingPanel();
        }
    }

    private boolean positionIsSameAsFacility(LatLng latLng, ParkingFacility parkingFacility) {
        boolean isSame = false;
        if (parkingFacility.hasLocationData()) {
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            // Exact double equality with no tolerance. It works for marker taps because each
            // marker was built from these same lat and lon values.
            if (parkingFacility.lat.doubleValue() == latitude && parkingFacility.lon.doubleValue() == longitude) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Updates the local selection and pushes it to a ParkingFacilityDetailsActivity host; the
     * camera is not moved here.
     */
    private void setSelectedParkingFacility(ParkingFacility parkingFacility) {
        selectedParkingFacility = parkingFacility;
        Activity activity = getActivity();
        if(activity instanceof ParkingFacilityDetailsActivity) {
            ((ParkingFacilityDetailsActivity)activity).setSelectedParkingFacility(selectedParkingFacility);
        }
    }

    @NonNull
    private GoogleMap.OnCameraChangeListener createCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            private float currentZoom = -1;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition.zoom != currentZoom) {
                }
            }
        };
    }

    private void spanRegions() {
        // Without a view, the camera stays at the default view.
        if (getView() != null) {
            ViewTreeObserver observer = getView().getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once on the next global layout, when the map has a size, moves the
                    // camera without animation and then removes itself so later layouts do not
                    // reset the camera.
                    updateCamera(false);
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(getView(), this);
                }
            });
        }
    }

    private void updateCamera(boolean animate) {
        CameraUpdate cameraUpdate = getCameraUpdate();
        // The animated path uses CAMERA_ANIMATION_TIME and passes no completion callback.
        if (animate) {
            googleMap.animateCamera(cameraUpdate, CAMERA_ANIMATION_TIME, null);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * A selected facility with location data is zoomed to MAX_ZOOM_LEVEL. Otherwise all markers
     * are fitted, or the Norway view stays when there is no marker.
     */
    private CameraUpdate getCameraUpdate() {
        CameraUpdate cameraUpdate;
        if (selectedParkingFacility != null && selectedParkingFacility.hasLocationData()) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(selectedParkingFacility.lat, selectedParkingFacility.lon), MAX_ZOOM_LEVEL);
        } else if (!markers.isEmpty()) {
            cameraUpdate = getMarkerBounds();
        } else {
            cameraUpdate = createNorwayCameraUpdate();
        }
        return cameraUpdate;
    }

    private CameraUpdate getMarkerBounds() {
        // Includes every marker's position. LatLngBounds.Builder.build fails when no point was
        // included, which is why getCameraUpdate calls this only when markers is non-empty.
        int padding = DisplayUtils.dpToPixels(getResources(), MAP_PADDING_IN_DP);
        LatLngBounds bounds;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        bounds = builder.build();
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /**
     * Called by the host when the viewport shrinks. It disables all gestures and re-centres the
     * camera, animated only on request, and does nothing before the map is ready.
     */
    public void onMapViewPortMinimized(float minimizedHeightFactor, boolean animateCameraChange) {
        if (googleMap != null) {
            this.availableHeightFactor = minimizedHeightFactor;
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            updateCamera(animateCameraChange);
        }
    }

    /**
     * Restores gestures and always animates the camera back to the current selection, the marker
     * bounds or the default view.
     */
    public void onMapViewPortMaximized(float maximizedHeightFactor) {
        if (googleMap != null) {
            this.availableHeightFactor = maximizedHeightFactor;
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            updateCamera(true);
        }
    }

}
