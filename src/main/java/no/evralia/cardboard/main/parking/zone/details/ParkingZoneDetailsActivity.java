/*
 * Shows one parking zone's details in a slide-up panel over a map of the zones, or in a layout
 * without a map when no relevant zone has regions. onCreate reads the zone list and the selected
 * zone from the intent extras, inflates one of two content layouts, binds views, then configures
 * either the map path or the no-map path. Every panel move goes through changePanelState, and the
 * activity, as the panel's slide listener, tells the map fragment to resize its viewport. The
 * select button ends the activity with RESULT_OK and the chosen zone; setSelectedParkingZone
 * rebinds the panel and title to another zone.
 */
package no.evralia.cardboard.main.parking.zone.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.facility.details.ParkingFacilitySlideUpContent;
import no.evralia.cardboard.main.parking.start.time.InterceptingLayout;
import no.evralia.cardboard.main.parking.start.time.MotionEventListener;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.ParkingZoneBundleManager;
import no.evralia.cardboard.main.parking.zone.details.view.ParkingZoneSlideUpContent;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.ViewTreeObserverCompat;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static no.evralia.cardboard.main.parking.zone.ParkingZoneBundleManager.extractParkingZone;
import static no.evralia.cardboard.main.parking.zone.ParkingZoneBundleManager.extractParkingZoneList;
import static no.evralia.cardboard.utils.ZoneStringFacade.getPlural;
import static no.evralia.cardboard.utils.ZoneStringFacade.getSingularDefiniteLower;

public class ParkingZoneDetailsActivity extends AppCompatActivity implements PanelSlideListener {

  /**
   * Replaced by the list from the extras in onCreate; zoneListHaveRegions walks it to pick the map
   * or no-map layout.
   */
  private List<ParkingZone> parkingZones = new ArrayList<>();
  /**
   * Null means no single zone: the title falls back to the plural name, the panel starts hidden,
   * and selecting finishes without a result.
   */
  private ParkingZone selectedParkingZone;
  private TextView mapUnavailableTextView;
  private ViewGroup mapUnavailableLayout;
  private View noMapSlideUpShadow;
  private InterceptingLayout mapFragmentContainer;
  private SlidingUpPanelLayout slidingLayout;
  private ParkingZoneSlideUpContent zoneContentView;
  private ParkingFacilitySlideUpContent facilityContentView;
  private ParkingZoneMapFragment mapFragment;
  private Toolbar toolbar;
  private CoordinatorLayout coordinatorLayout;

  /**
   * Packs the selected zone and a copy of the list into extras with the same bundle manager that
   * onCreate uses to read them back.
   */
  public static Intent createLaunchIntent(Context context, List<ParkingZone> parkingZones, ParkingZone parkingZone) {
    Bundle extras = ParkingZoneBundleManager.createBundle(parkingZone);
    ParkingZoneBundleManager.addParkingZoneList(extras, new ArrayList<>(parkingZones));
    Intent intent = new Intent(context, ParkingZoneDetailsActivity.class);
    intent.putExtras(extras);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.parking_zone_details);
    // Both fields must be set before inflateContentLayout, because haveZoneWithRegions reads them
    // to choose the layout.
    setParkingZonesFromBundle(getIntent().getExtras());
    setSelectedZoneFromBundle(getIntent().getExtras());

    inflateContentLayout();
    // Runs after inflation so that lookups also find views inside the inflated content layout.
    bindViews();
    setVisibilityForSlideContent();
    configureToolbar();
    configureZoneContentView();

    // On the map path, sliding setup waits for the first global layout, because the parallax
    // offset needs measured heights.
    if (haveZoneWithRegions()) {
      configureMapLayout();
      addGlobalLayoutListener();
    } else {
      configureNoMapLayout();
    }
  }

  private void setParkingZonesFromBundle(Bundle bundle) {
    parkingZones = extractParkingZoneList(bundle);
  }

  private void setSelectedZoneFromBundle(Bundle bundle) {
    selectedParkingZone = extractParkingZone(bundle);
  }

  private void inflateContentLayout() {
    ViewGroup contentContainer = (ViewGroup) findViewById(R.id.parking_zone_details_content_container);
    if (haveZoneWithRegions()) {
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
    facilityContentView.setVisibility(GONE);
    zoneContentView.setVisibility(VISIBLE);
  }

  private void configureToolbar() {
    ToolbarManager.setDefaultElevation(toolbar);
    setSupportActionBar(toolbar);
    ActionBarManager.configure(getSupportActionBar(), createToolbarTitle(), true);
  }

  private void updateToolbarTitle() {
    ActionBarManager.setTitle(getSupportActionBar(), createToolbarTitle());
  }

  @NonNull
  private String createToolbarTitle() {
    return selectedParkingZone != null ? selectedParkingZone.name : getPlural(this);
  }

  private void configureZoneContentView() {
    if (slidingLayout != null) {
      zoneContentView.setOnHeaderClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Anchored collapses and collapsed or expanded anchors; hidden and other states do
          // nothing.
          switch (slidingLayout.getPanelState()) {
            case ANCHORED:
              collapseSlidingPanel();
              break;
            case COLLAPSED:
            case EXPANDED:
              anchorSlidingPanel();
              break;
            default:
              break;
          }
        }
      });
    }
    // The select button is wired even when there is no sliding layout.
    zoneContentView.setSelectClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithCurrentParkingZone();
      }
    });
    zoneContentView.bindParkingZone(selectedParkingZone);
  }

  private void collapseSlidingPanel() {
    changePanelState(PanelState.COLLAPSED);
  }

  private void changePanelState(final PanelState state) {
    // True when the requested state differs from the current one, so the panel itself moves and
    // calls back through the slide listener.
    boolean layoutRequested = state != slidingLayout.getPanelState();

    slidingLayout.setPanelState(state);
    // When the panel is already in that state, dispatchStateChange is posted so the matching
    // callback still runs. Example: panel already ANCHORED, anchorSlidingPanel posts
    // onPanelAnchored, and the map is minimised again.
    if (!layoutRequested) {
      // Since the panelState is set already, post the event in order to maintain consistency
      slidingLayout.post(new Runnable() {
        @Override
        public void run() {
          dispatchStateChange(state);
        }
      });
    }
  }

  /**
   * Routes each state to the listener method the panel would call for it.
   */
  private void dispatchStateChange(PanelState state) {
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
      default:
        break;
    }
  }

  private void anchorSlidingPanel() {
    changePanelState(PanelState.ANCHORED);
  }

  private void expandSlidingPanel() {
    changePanelState(PanelState.EXPANDED);
  }

  private void hideSlidingPanel() {
    changePanelState(PanelState.HIDDEN);
  }


  private boolean haveZoneWithRegions() {
    // The selected zone decides alone when present: a selected zone without regions gives false
    // even if others have regions. With none selected, any zone in the list with regions gives
    // true.
    return selectedParkingZone != null ? selectedZoneHasRegions() : zoneListHaveRegions();
  }

  private boolean selectedZoneHasRegions() {
    return (selectedParkingZone != null && selectedParkingZone.hasRegions());
  }

  private boolean zoneListHaveRegions() {
    // An empty list gives false.
    for (ParkingZone zone : parkingZones)
      if (zone.hasRegions()) {
        return true;
      }
    return false;
  }

  private void finishWithCurrentParkingZone() {
    // With no selected zone, the activity finishes without setting a result.
    if (selectedParkingZone != null) {
      Intent intent = new Intent();
      Bundle bundle = ParkingZoneBundleManager.createBundle(selectedParkingZone);
      intent.putExtras(bundle);
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  private void configureMapLayout() {
    addMapFragment();
    // Sets the panel state at once; configureSlidingLayout sets it again after the first layout.
    setInitialSlidingState();
    setMapTouchListener();
    zoneContentView.setDragHandleVisible(true);
  }

  private void addMapFragment() {
    mapFragment = ParkingZoneMapFragment.getInstance(parkingZones, selectedParkingZone);
    getFragmentManager().beginTransaction()
        .replace(R.id.parking_zone_map_fragment_container, mapFragment)
        .commit();
  }

  private void setMapTouchListener() {
    // On a touch-down over the map with a zone selected, an open panel is collapsed so the map
    // gets more room. Returning false never steals the gesture, so the map still handles the
    // touch.
    mapFragmentContainer.setMotionEventListener(new MotionEventListener() {
      @Override
      public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selectedParkingZone != null
            && ev.getAction() == MotionEvent.ACTION_DOWN
            && slidingLayout.getPanelState() != PanelState.COLLAPSED) {
          collapseSlidingPanel();
        }
        return false;
      } // end of onInterceptTouchEvent()
    });
  }

  private void addGlobalLayoutListener() {
    final ViewTreeObserver viewTreeObserver = coordinatorLayout.getViewTreeObserver();
    // One-shot: the listener removes itself after its first call, so sliding setup runs once.
    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        configureSlidingLayout();
        ViewTreeObserverCompat.removeOnGlobalLayoutListener(slidingLayout, this);

      }
    });
  }

  /**
   * Reached only when haveZoneWithRegions is false. If no zone in the list has regions, the notice
   * and shadow are hidden. Otherwise a zone must be selected and lack regions, since with none
   * selected the list check would have failed; so the dereference in the second branch holds and
   * the notice text is set.
   */
  private void configureNoMapLayout() {
    zoneContentView.setDragHandleVisible(false);

    if (!zoneListHaveRegions()) {
      mapUnavailableLayout.setVisibility(GONE);
      noMapSlideUpShadow.setVisibility(GONE);
    } else if (!selectedParkingZone.hasRegions()) {
      mapUnavailableTextView.setText(buildMapUnavailableText());
    }
  }

  @NonNull
  private String buildMapUnavailableText() {
    // The lower-case singular zone noun is put into the format string's placeholder.
    String theZone = getSingularDefiniteLower(this);
    return String.format(getString(R.string.parking_zone_map_unavailable), theZone);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // When the window gains focus with a map and a selected zone, the map viewport is minimised as
    // for an expanded panel.
    if (hasFocus && mapFragment != null && selectedParkingZone != null) {
      mapFragment.onMapViewPortMinimized(getMapHeightFactor(), false);
    }
  }

  private float getMapHeightFactor() {
    return getFloatResource(R.dimen.slide_up_layout_map_height_factor);
  }

  /**
   * Reads the resource as a raw float with references resolved, not as a scaled dimension.
   */
  private float getFloatResource(int resourceId) {
    TypedValue outValue = new TypedValue();
    getResources().getValue(resourceId, outValue, true);
    return outValue.getFloat();
  }

  /**
   * Parallax is set only with a map fragment, because calculateParallaxOffset dereferences it.
   */
  private void configureSlidingLayout() {
    if (mapFragment != null) {
      slidingLayout.setParallaxOffset(calculateParallaxOffset());
    }
    slidingLayout.setPanelSlideListener(this);
    setInitialSlidingState();
  }

  private void setInitialSlidingState() {
    // A zone with regions anchors the panel, leaving the map visible; a zone without regions
    // expands it; no selected zone hides it.
    if (selectedParkingZone != null) {
      if (selectedParkingZone.hasRegions()) {
        anchorSlidingPanel();
      } else {
        expandSlidingPanel();
      }
    } else {
      hideSlidingPanel();
    }
  }

  /**
   * Half the map view's height minus the toolbar, or 0.4 of the sliding layout's height minus the
   * toolbar if the fragment has no view yet. A hidden panel's height is subtracted first. Example:
   * map 1600, toolbar 200, panel hidden with height 150 gives (1600-200-150)*0.5 = 625.
   */
  private int calculateParallaxOffset() {
    int availableHeight;
    float parallaxFactor;
    if (mapFragment.getView() != null) {
      availableHeight = mapFragment.getView().getHeight() - toolbar.getHeight();
      parallaxFactor = 0.5f;
      if (slidingLayout.getPanelState() == PanelState.HIDDEN) {
        availableHeight = availableHeight - slidingLayout.getPanelHeight();
      }
    } else {
      availableHeight = slidingLayout.getHeight() - toolbar.getHeight();
      parallaxFactor = 0.4f;
      if (slidingLayout.getPanelState() == PanelState.HIDDEN) {
        availableHeight = availableHeight - slidingLayout.getPanelHeight();
      }
    }
    // The cast truncates toward zero, so 625.9 becomes 625.
    return (int) (availableHeight * parallaxFactor);
  }

  @Override
  public void onPanelSlide(View panel, float slideOffset) {
  }

  @Override
  public void onPanelCollapsed(View panel) {
    // A collapsed panel gives the map its full height (factor 1.0).
    if (mapFragment != null) {
      mapFragment.onMapViewPortMaximized(1.0f);
    }
  }

  @Override
  public void onPanelExpanded(View panel) {
    // Expanded and anchored both shrink the map by the resource factor; only the boolean argument
    // differs (false here, true when anchored).
    if (mapFragment != null) {
      mapFragment.onMapViewPortMinimized(getMapHeightFactor(), false);
    }
  }

  @Override
  public void onPanelAnchored(View panel) {
    if (mapFragment != null) {
      mapFragment.onMapViewPortMinimized(getMapHeightFactor(), true);
    }
  }

  @Override
  public void onPanelHidden(View panel) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;

    switch (item.getItemId()) {
      // The up button finishes without setting a result, unlike the select button.
      case android.R.id.home:
        finish();
        consumed = true;
        break;
      default:
        consumed = false;
    }

    return consumed;
  }

  /**
   * Rebinds the panel and title to the new zone. Collapsing, when a sliding layout exists, leads
   * to onPanelCollapsed, which maximises the map viewport.
   */
  public void setSelectedParkingZone(ParkingZone parkingZone) {
    selectedParkingZone = parkingZone;
    zoneContentView.bindParkingZone(selectedParkingZone);
    updateToolbarTitle();
    if (slidingLayout != null) {
      collapseSlidingPanel();
    }
  }
}
