/*
 * Shows one parking facility in a sliding-up panel, with a map fragment above it when location
 * data allows, or a no-map layout otherwise. onCreate reads the list and the selection from the
 * intent extras, inflates the matching content layout and only then binds views, so that order
 * must be kept. Panel state changes go through changePanelState, whose callbacks resize the map
 * viewport. The initial panel state is applied once during setup and again after the first global
 * layout, when measured heights make the parallax offset computable.
 */
package no.evralia.cardboard.main.parking.facility.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.parking.facility.ParkingFacility;
import no.evralia.cardboard.main.parking.facility.ParkingFacilityBundleManager;
import no.evralia.cardboard.main.parking.start.time.InterceptingLayout;
import no.evralia.cardboard.main.parking.start.time.MotionEventListener;
import no.evralia.cardboard.main.parking.zone.details.view.ParkingZoneSlideUpContent;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.FacilityStringFacade;
import no.evralia.cardboard.utils.NavigationManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.ViewTreeObserverCompat;

public class ParkingFacilityDetailsActivity extends AppCompatActivity implements SlidingUpPanelLayout.PanelSlideListener {
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private SlidingUpPanelLayout slidingLayout;
    private InterceptingLayout mapFragmentContainer;
    private ParkingFacility selectedParkingFacility;
    private List<ParkingFacility> parkingFacilities = new ArrayList<>();
    private ParkingFacilityMapFragment mapFragment;

    private ViewGroup mapUnavailableLayout;
    private View noMapSlideUpShadow;
    private TextView mapUnavailableTextView;

    private ParkingFacilitySlideUpContent facilityContentView;
    private ParkingZoneSlideUpContent zoneContentView;

    /**
     * The list is copied into an ArrayList before it is added to the bundle next to the selected
     * facility. onCreate reads both back through the same bundle manager.
     */
    public static Intent createLaunchIntent(Context context, List<ParkingFacility> parkingFacilities, ParkingFacility selectedFacility) {
        Bundle bundle = ParkingFacilityBundleManager.createBundle(selectedFacility);
        ParkingFacilityBundleManager.addParkingFacility(bundle, new ArrayList<>(parkingFacilities));

        Intent intent = new Intent(context, ParkingFacilityDetailsActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_zone_details);

        // Both extras must be read before inflateContentLayout, because the choice between the map
        // and no-map layouts depends on them.
        setParkingFacilitiesFromBundle(getIntent().getExtras());
        setSelectedFacilityFromBundle(getIntent().getExtras());

        inflateContentLayout();
        // Runs after inflation because several looked-up views come from the inflated content
        // layout. A view missing from the chosen layout is returned as null by findViewById, and
        // slidingLayout is null-checked before use in several places.
        bindViews();
        setVisibilityForSlideContent();
        setDragView();

        configureToolbar();
        configureFacilityContentView();
        // Uses the same test as inflateContentLayout, so map setup only happens when the map
        // layout was inflated.
        if (haveFacilityWithLocationData()) {
            configureMapLayout();
            // The parallax offset needs measured view heights, which exist only after layout, so
            // that part of the setup waits for the global layout callback.
            addGlobalLayoutListener();
        } else {
            configureNoMapLayout();
        }
    }

    private void setParkingFacilitiesFromBundle(Bundle extras) {
        parkingFacilities = ParkingFacilityBundleManager.extractParkingFacilityList(extras);
    }

    private void setSelectedFacilityFromBundle(Bundle extras) {
        selectedParkingFacility = ParkingFacilityBundleManager.extractParkingFacility(extras);
    }

    private void inflateContentLayout() {
        ViewGroup contentContainer = (ViewGroup) findViewById(R.id.parking_zone_details_content_container);
        if (haveFacilityWithLocationData()) {
            addLayoutWithMap(contentContainer);
        } else {
            addLayoutWithoutMap(contentContainer);
        }
    }

    private void addLayoutWithMap(ViewGroup contentContainer) {
        getLayoutInflater().inflate(R.layout.content_parking_zone_details_with_map, contentContainer);
    }

    private void addLayoutWithoutMap(ViewGroup contentContainer) {
        getLayoutInflater().inflate(R.layout.content_parking_zone_details_no_map, contentContainer);
    }

    private void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.parking_zone_details_coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapFragmentContainer = (InterceptingLayout) findViewById(R.id.parking_zone_map_fragment_container);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.parking_zone_details_sliding_layout);
        facilityContentView = (ParkingFacilitySlideUpContent) findViewById(R.id.parking_facility_details_content_view);
        zoneContentView = (ParkingZoneSlideUpContent) findViewById(R.id.parking_zone_details_content_view);
        mapUnavailableLayout = (ViewGroup) findViewById(R.id.parking_zone_details_map_unavailable);
        mapUnavailableTextView = (TextView) findViewById(R.id.parking_zone_details_map_unavailable_text);
        noMapSlideUpShadow = findViewById(R.id.parking_zone_details_shadow);
    }

    private void setVisibilityForSlideContent() {
        facilityContentView.setVisibility(View.VISIBLE);
        zoneContentView.setVisibility(View.GONE);
    }

    private void setDragView() {
        if (slidingLayout != null) {
            slidingLayout.setDragView(facilityContentView);
        }
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), createToolbarTitle(), true);
    }

    private void updateToolbarTitle() {
        ActionBarManager.setTitle(getSupportActionBar(), createToolbarTitle());
    }

    private String createToolbarTitle() {
        // With no selected facility, the title falls back to the plural word for facilities.
        return selectedParkingFacility != null ? selectedParkingFacility.name : FacilityStringFacade.getPlural(this);
    }

    private void configureFacilityContentView() {
        if (slidingLayout != null) {
            facilityContentView.setOnHeaderClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header tap toggles the panel. When anchored it collapses, and when
                    // collapsed or expanded it anchors. Any other state is ignored.
                    switch (slidingLayout.getPanelState()) {
                        case ANCHORED:
                            collapseSlidingPanel();
                            break;
                        case COLLAPSED:
                        case EXPANDED:
                            anchorSlidingPanel();
                            break;
                    }
                }
            });
        }

        facilityContentView.setSelectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both hasLocationData and coordinates strictly above 0. When
                // NavigationManager reports navigation disabled, the tap does nothing and shows no
                // message.
                if (selectedParkingFacility.hasLocationData() && facilityLatLngValuesAreValid()) {
                    double latitude = selectedParkingFacility.lat;
                    double longitude = selectedParkingFacility.lon;
                    if (NavigationManager.isNavigationEnabled(ParkingFacilityDetailsActivity.this)) {
                        NavigationManager.startNavigation(ParkingFacilityDetailsActivity.this, latitude, longitude);
                    }
                } else {
                    Toast.makeText(ParkingFacilityDetailsActivity.this, getString(R.string.navigation_error_no_location), Toast.LENGTH_SHORT).show();
                }
            }
        });

        facilityContentView.bindParkingFacility(selectedParkingFacility);
    }

    private void collapseSlidingPanel() {
        changePanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * When the requested state equals the current one, setPanelState is not counted on to notify
     * the listener. dispatchStateChange is therefore posted to the view's message queue to run the
     * matching callback. For example, collapsing an already collapsed panel still restores the
     * full map viewport.
     */
    private void changePanelState(final SlidingUpPanelLayout.PanelState state) {
        boolean willTriggerLayoutListener = state != slidingLayout.getPanelState();
        slidingLayout.setPanelState(state);
        if (!willTriggerLayoutListener) {
            slidingLayout.post(new Runnable() {
                @Override
                public void run() {
                    dispatchStateChange(state);
                }
            });
        }
    }

    /**
     * Calls the same callback the panel listener would get for the given state. States not listed
     * here do nothing.
     */
    private void dispatchStateChange(SlidingUpPanelLayout.PanelState state) {
        switch (state) {
            case ANCHORED:
                onPanelAnchored(slidingLayout);
                break;
            case COLLAPSED:
                onPanelCollapsed(slidingLayout);
                break;
            case EXPANDED:
                onPanelExpanded(slidingLayout);
                break;
            case HIDDEN:
                onPanelHidden(slidingLayout);
                break;
        }
    }

    public void anchorSlidingPanel() {
        changePanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    private void expandSlidingPanel() {
        changePanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void hideSlidingPanel() {
        changePanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private boolean haveFacilityWithLocationData() {
        // With a facility selected, only its own data and coordinates decide. Otherwise one
        // facility in the list with hasLocationData is enough, and its coordinate values are not
        // checked.
        return selectedParkingFacility != null ? selectedFacilityHasLocationData() : facilityListHasLocationData();
    }

    private boolean selectedFacilityHasLocationData() {
        return selectedParkingFacility != null && selectedParkingFacility.hasLocationData() && facilityLatLngValuesAreValid();
    }

    private boolean facilityLatLngValuesAreValid() {
        // Both values must be above 0. Zeros from missing coordinates fail, and so does any
        // negative value: a facility at lat 59.9, lon -0.5 counts as invalid.
        return selectedParkingFacility != null && selectedParkingFacility.lat > 0 && selectedParkingFacility.lon > 0;
    }

    private boolean facilityListHasLocationData() {
        for (ParkingFacility facility : parkingFacilities) {
            if (facility.hasLocationData()) {
                return true;
            }
        }

        return false;
    }

    /**
     * setInitialSlidingState runs here before layout. configureSlidingLayout calls it again once
     * the first layout pass completes.
     */
    private void configureMapLayout() {
        addMapFragment();
        setInitialSlidingState();
        setMapTouchListener();
        facilityContentView.setDragHandleVisible(true);
    }

    private void addMapFragment() {
        mapFragment = ParkingFacilityMapFragment.getInstance(parkingFacilities, selectedParkingFacility);
        getFragmentManager().beginTransaction().replace(R.id.parking_zone_map_fragment_container, mapFragment).commit();
    }

    private void setMapTouchListener() {
        mapFragmentContainer.setMotionEventListener(new MotionEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // A press on the map collapses the panel when a facility is selected and the panel
                // is not already collapsed. Returning false leaves the event to the map itself.
                if (selectedParkingFacility != null && ev.getAction() == MotionEvent.ACTION_DOWN && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    collapseSlidingPanel();
                }

                return false;
            }
        });
    }

    private void addGlobalLayoutListener() {
        ViewTreeObserver viewTreeObserver = coordinatorLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                configureSlidingLayout();
                // The listener removes itself, so the sliding layout is configured only once, on
                // the first layout pass.
                ViewTreeObserverCompat.removeOnGlobalLayoutListener(slidingLayout, this);
            }
        });
    }

    private void configureNoMapLayout() {
        facilityContentView.setDragHandleVisible(false);

        // With no location data anywhere, both the unavailable message and the shadow are hidden.
        // The else branch is only reached with a selected facility, because without one this
        // method runs only when the list has no location data. That branch sets the message text.
        if (!facilityListHasLocationData()) {
            mapUnavailableLayout.setVisibility(View.GONE);
            noMapSlideUpShadow.setVisibility(View.GONE);
        } else if (!selectedParkingFacility.hasLocationData() || !facilityLatLngValuesAreValid()) {
            mapUnavailableTextView.setText(buildMapUnavailableText());
        }
    }

    private String buildMapUnavailableText() {
        String theFacility = FacilityStringFacade.getSingularDefiniteLower(this);
        // Inserts the facility word, in singular definite lower-case form, into the string
        // resource's format pattern.
        return String.format(getString(R.string.parking_facility_map_unavailable), theFacility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time the window gains focus, with a map and a selection present, the map viewport
        // is shrunk to the height factor with the flag false. This is the same call made when the
        // panel expands.
        if (hasFocus && mapFragment != null && selectedParkingFacility != null) {
            mapFragment.onMapViewPortMinimized(getMapHeightFactor(), false);
        }
    }

    private float getMapHeightFactor() {
        return getFloatResource(R.dimen.slide_up_layout_map_height_factor);
    }

    /**
     * Reads the dimension resource's raw value as a float, resolving references, rather than
     * converting it to pixels.
     */
    private float getFloatResource(int id) {
        TypedValue outValue = new TypedValue();
        getResources().getValue(id, outValue, true);
        return outValue.getFloat();
    }

    private void configureSlidingLayout() {
        if (mapFragment != null) {
            // The parallax offset is only set when a map fragment exists. The listener is
            // registered before setInitialSlidingState so the state change it causes reaches this
            // activity's callbacks.
            slidingLayout.setParallaxOffset(calculateParallaxOffset());
        }
        slidingLayout.setPanelSlideListener(this);
        setInitialSlidingState();
    }

    private void setInitialSlidingState() {
        if (selectedParkingFacility != null) {
            if (selectedParkingFacility.hasLocationData()) {
                anchorSlidingPanel();
            } else {
                expandSlidingPanel();
            }
        } else {
            hideSlidingPanel();
        }
    }

    private int calculateParallaxOffset() {
        // Example: map view 1200 px, toolbar 200 px gives 1000. If the panel is hidden with a
        // panel height of 100, that drops to 900. The offset is then 900 × 0.5 = 450. Without a
        // map view, the sliding layout's height is used with factor 0.4.
        if (mapFragment.getView() != null) {
            int availableHeight = mapFragment.getView().getHeight() - toolbar.getHeight();
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                availableHeight -= slidingLayout.getPanelHeight();
            }
            return (int) (availableHeight * 0.5F);
        } else {
            int availableHeight = slidingLayout.getHeight() - toolbar.getHeight();
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                availableHeight -= slidingLayout.getPanelHeight();
            }
            return (int) (availableHeight * 0.4F);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_list, menu);
        return true;
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (mapFragment != null) {
            // A collapsed panel gives the map its full viewport, factor 1.
            mapFragment.onMapViewPortMaximized(1F);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (mapFragment != null) {
            mapFragment.onMapViewPortMinimized(getMapHeightFactor(), false);
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
        if (mapFragment != null) {
            // Anchored and expanded both shrink the viewport by the same height factor. They
            // differ only in the boolean passed.
            mapFragment.onMapViewPortMinimized(getMapHeightFactor(), true);
        }
    }

    @Override
    public void onPanelHidden(View panel) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The default label sits before the last case, but Java still matches show_facility_list.
        // Both home and that item close the screen; the list item logs an analytics event first.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = false;
                break;
            case R.id.show_facility_list:
                FbAnalytics.logDoSelectFacilitiesListView(this);
                finish();
                break;
        }

        return handled;
    }

    /**
     * Rebinds the panel content and toolbar title to the new facility, then collapses the panel
     * when one exists. Through onPanelCollapsed, that collapse gives the map its full viewport.
     */
    public void setSelectedParkingFacility(ParkingFacility parkingFacility) {
        selectedParkingFacility = parkingFacility;
        facilityContentView.bindParkingFacility(selectedParkingFacility);
        updateToolbarTitle();
        if (slidingLayout != null) {
            collapseSlidingPanel();
        }
    }
}
