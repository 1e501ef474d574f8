/*
 * Shows a list of parking facilities that the user can pick from, filled first from a cache and
 * then by fetching through ParkingFacilityFacade on a background task. onCreate reads the
 * facilities service from the launch intent, builds the views, shows any cached list and asks for
 * fine location permission. onResume, the permission result, swipe-to-refresh and location updates
 * all start a fetch through fetchParkingFacilities, which cancels any earlier task first so only
 * the newest result is applied. A successful result goes through onParkingFacilitiesReceived,
 * which stores the list, refreshes the map menu item and redraws the adapter. The task also saves
 * a timestamp that limits automatic refetches to one per minute.
 */
package no.evralia.cardboard.main.parking.facility;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.main.parking.facility.comm.ParkingFacilityFacade;
import no.evralia.cardboard.main.parking.facility.details.ParkingFacilityDetailsActivity;
import no.evralia.cardboard.main.parking.facility.store.UpdateFrequencyStore;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.FacilityStringFacade;
import no.evralia.cardboard.utils.SwipeRefreshColorScheme;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.ZoneStringFacade;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.location.LocationProvider;
import no.evralia.cardboard.utils.location.LocationReceiverAdmin;
import no.evralia.cardboard.utils.messages.DialogFactory;

/**
 * The adapter calls back into this activity through ParkingFacilityListListener, and
 * LocationProvider reports location events through LocationReceiverAdmin.
 */
public class SelectParkingFacilityActivity extends AppCompatActivity implements ParkingFacilityListListener, LocationReceiverAdmin {

    /**
     * Intent extra key for the serialized service; createLaunchIntent writes it and
     * setFacilitiesService reads it.
     */
    private static final String EXTRA_FACILITIES_SERVICE = "EXTRA_FACILITIES_SERVICE";
    private static final int REQUEST_CODE_PARKING_FACILITY_DETAILS = 102;
    /**
     * Matched in onRequestPermissionsResult to spot the answer to the fine location request.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    private TextView emptyTitleView;
    private ViewGroup emptyListLayout;
    private EditText filterInputView;
    private RecyclerView recyclerView;
    private ParkingFacilityListAdapter facilityListAdapter;
    private SwipeRefreshLayout swipeView;
    private Toolbar toolbar;
    private ParkingFacilitiesTask facilitiesTask;
    private LocationProvider locationProvider;
    /**
     * Starts as the cached location from onCreate, is replaced by the last known location in
     * onResume and by each update, and is handed to both the fetch and the adapter.
     */
    private Location currentLocation;
    /**
     * Stays null until the first list arrives; the map menu item and the details screen both read
     * it.
     */
    private List<ParkingFacility> fetchedFacilities;
    private FacilitiesService facilitiesService;

    /**
     * Callers should start this screen through this intent, because onCreate shows an error dialog
     * and finishes when the extra is absent.
     */
    public static Intent createLaunchIntent(Context context, FacilitiesService facilitiesService) {
        Intent intent = new Intent(context, SelectParkingFacilityActivity.class);
        intent.putExtra(EXTRA_FACILITIES_SERVICE, facilitiesService);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_zone);
        bindViews();
        hideFilterView();
        // A missing service only shows the dialog and setup carries on, so the views exist behind
        // it; onResume then skips fetching because hasFacilitiesService is false.
        try {
            setFacilitiesService();
        } catch (ServiceErrorException e) {
            showServiceErrorDialog();
        }
        configureToolbar();
        initLocationProvider();
        configureEmptyView();
        configureRecyclerView();
        configureSwipeToRefresh();
        loadCachedFacilitiesIfAvailable();
        // The answer arrives in onRequestPermissionsResult, which starts a fetch whether or not
        // permission was granted.
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
        FbAnalytics.logShowFacilities(this);
    }

    /**
     * Throws when the extra is absent or deserializes to null, leaving facilitiesService null.
     */
    private void setFacilitiesService() throws ServiceErrorException {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_FACILITIES_SERVICE)) {
            facilitiesService = (FacilitiesService) intent.getSerializableExtra(EXTRA_FACILITIES_SERVICE);
        }
        if (facilitiesService == null) {
            throw new ServiceErrorException("No facility service passed to activity.");
        }
    }

    private void showServiceErrorDialog() {
        String errorMessage = getString(R.string.facilities_service_missing);
        // Pressing the dialog button closes the screen, since nothing can be fetched without a
        // service.
        DialogFactory.showErrorDialog(this, errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.select_zone_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.select_zone_recyclerview);
        emptyTitleView = (TextView) findViewById(R.id.parking_zone_list_empty_title);
        emptyListLayout = (ViewGroup) findViewById(R.id.parking_zone_list_empty_root);
        filterInputView = (EditText) findViewById(R.id.select_zone_search_filter);
    }

    /**
     * The filter field stays hidden, but swipe-to-refresh still clears its text.
     */
    private void hideFilterView() {
        filterInputView.setVisibility(View.GONE);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        String title = getString(R.string.facilities_select_title, FacilityStringFacade.getSingularLower(this));
        ActionBarManager.configure(getSupportActionBar(), title, true);
    }

    public void initLocationProvider() {
        locationProvider = new LocationProvider(this, this);
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true without asking.
     */
    private boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
    }

    private void configureEmptyView() {
        String zones = ZoneStringFacade.getPlural(this);
        emptyTitleView.setText(getString(R.string.zones_empty_title, zones));
    }

    private void configureRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        facilityListAdapter = new ParkingFacilityListAdapter(this, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(facilityListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_zone, menu);
        MenuItem mapMenuItem = menu.findItem(R.id.select_zone_menu_map_item);
        // The map item shows only when at least one fetched facility has location data;
        // invalidateOptionsMenu in onParkingFacilitiesReceived re-runs this check.
        mapMenuItem.setVisible(haveFacilitiesWithLocationData());
        return true;
    }

    private boolean haveFacilitiesWithLocationData() {
        if (fetchedFacilities != null) {
            for (ParkingFacility facility : fetchedFacilities) {
                if (facility.hasLocationData()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void configureSwipeToRefresh() {
        swipeView.setColorSchemeResources(SwipeRefreshColorScheme.create());
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh clears the filter text and passes true so the cache is
                // bypassed.
                filterInputView.setText("");
                fetchParkingFacilities(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty grantResults means the request was interrupted and is treated as
                // denied, so location updates do not start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGiven();
                }
                break;
        }
        // This runs for every request code and either answer, and it allows cached data (false) so
        // the list is shown even without location.
        fetchParkingFacilities(false);
    }

    private void onLocationPermissionGiven() {
        locationProvider.start(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids return false so the framework can handle them.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.select_zone_menu_map_item:
                // Passing null opens the details screen with the whole list and no selected
                // facility.
                launchDetailsWithParkingFacility(null);
                FbAnalytics.logDoSelectFacilitiesMapView(this);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private void populateFacilitiesList(List<ParkingFacility> facilities) {
        // The location is set before the facilities so the adapter uses it when
        // notifyDataSetChanged redraws.
        facilityListAdapter.setLocation(currentLocation);
        facilityListAdapter.setParkingFacilities(facilities);
        updateEmptyListLayoutVisibility();
        facilityListAdapter.notifyDataSetChanged();
    }

    private void updateEmptyListLayoutVisibility() {
        emptyListLayout.setVisibility(facilityListAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancelling first means a cancelled task's onPostExecute is never called, so an older request
     * cannot overwrite a newer result.
     */
    private void fetchParkingFacilities(boolean ignoreCache) {
        cancelParkingFacilitiesTask();
        facilitiesTask = new ParkingFacilitiesTask(ignoreCache);
        facilitiesTask.execute();
    }

    /**
     * Posted to the view's queue so the refresh indicator changes on the UI thread after pending
     * layout work.
     */
    private void showProgress() {
        swipeView.post(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
            }
        });
    }

    private void hideProgress() {
        swipeView.post(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeds the location with the provider's last known fix before any fresh update arrives.
        currentLocation = LocationProvider.getLastKnowLocationFromProvider(getBaseContext());

        // Refetches when a service exists and either the last save is at least a minute old or the
        // list is empty. For example, a save 30 s ago with items shown skips the fetch, while a
        // save 90 s ago triggers it.
        if (hasFacilitiesService() && (isTimeToUpdate() || facilityListAdapter.facilityListEmpty())) {
            if (hasLocationPermission()) {
                locationProvider.start(this);
            }
            fetchParkingFacilities(true);
        }
    }

    /**
     * A stored timestamp of 0 means no successful fetch was recorded. Otherwise, a save at now
     * minus 60000 ms gives exactly 60000 and counts as due.
     */
    private boolean isTimeToUpdate() {
        UpdateFrequencyStore frequencyStore = new UpdateFrequencyStore(this);
        long lastUpdate = frequencyStore.getLastUpdateTimestamp("KEY_TIME_SINCE_LAST_FACILITY_UPDATE");
        long currentTime = System.currentTimeMillis();
        long timeSinceLastUpdate = currentTime - lastUpdate;

        return lastUpdate == 0 || timeSinceLastUpdate >= DateUtils.MINUTE_IN_MILLIS;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped under the same permission check that guards starting it.
        if (hasLocationPermission()) {
            locationProvider.stop();
        }
        // Cancelling on pause keeps a late result from updating the screen while it is paused, and
        // it also clears the spinner.
        cancelParkingFacilitiesTask();
    }

    private void cancelParkingFacilitiesTask() {
        if (facilitiesTask != null) {
            facilitiesTask.cancel(true);
        }
        hideProgress();
    }

    private boolean hasFacilitiesService() {
        return facilitiesService != null;
    }

    /**
     * Shows the cached list and location at once, before any network fetch completes.
     */
    private void loadCachedFacilitiesIfAvailable() {
        ParkingFacilityFacade facilityFacade = new ParkingFacilityFacade(this, facilitiesService);
        List<ParkingFacility> cachedFacilities = facilityFacade.getCachedResponse();
        currentLocation = facilityFacade.getCachedLocation();

        if (cachedFacilities != null) {
            onParkingFacilitiesReceived(cachedFacilities);
        }
    }

    @Override
    public void onParkingFacilityItemClicked(ParkingFacility facility) {
        // Looks up the clicked facility itself, which the adapter holds from the same list.
        // fetchedFacilities is non-null here because the adapter only receives items through
        // onParkingFacilitiesReceived, which sets it first.
        int index = -1;
        for (int i = 0; i < fetchedFacilities.size(); i++) {
            if (fetchedFacilities.get(i) == facility) {
                index = i;
            }
        }
        if (index >= 0) {
            launchDetailsWithParkingFacility(fetchedFacilities.get(index));
            FbAnalytics.logDoViewFacilityDetails(this);
        } else {
            Toast.makeText(this, getString(R.string.facility_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private void launchDetailsWithParkingFacility(ParkingFacility parkingFacility) {
        Intent intent = ParkingFacilityDetailsActivity.createLaunchIntent(this, fetchedFacilities, parkingFacility);
        startActivityForResult(intent, REQUEST_CODE_PARKING_FACILITY_DETAILS);
    }

    @Override
    public void onLocationServicesDisabled() {
    }

    @Override
    public void onLocationFailed() {
    }

    @Override
    public void onLocationServicesUnavailable() {
    }

    /**
     * Each fix updates the location. A fetch runs only when no task is running and a minute has
     * passed since the last save, so frequent fixes do not cause repeated requests.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (!facilitiesTaskIsRunning() && isTimeToUpdate()) {
            fetchParkingFacilities(true);
        }
    }

    private boolean facilitiesTaskIsRunning() {
        return facilitiesTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * The list is stored before invalidateOptionsMenu, because onCreateOptionsMenu reads
     * fetchedFacilities to decide whether the map item is visible.
     */
    private void onParkingFacilitiesReceived(List<ParkingFacility> facilities) {
        fetchedFacilities = facilities;
        invalidateOptionsMenu();
        populateFacilitiesList(facilities);
    }

    /**
     * Runs the facade fetch off the main thread and keeps any request failure in caught, so it can
     * be reported on the main thread in onPostExecute.
     */
    private class ParkingFacilitiesTask extends AsyncTask<Void, Void, List<ParkingFacility>> {
        private final boolean ignoreCache;
        private final ParkingFacilityFacade facilityFacade = new ParkingFacilityFacade(getBaseContext(), facilitiesService);
        private final ErrorHandler errorHandler = new ErrorHandler(SelectParkingFacilityActivity.this);
        private Exception caught;
        private List<ParkingFacility> parkingFacilities;

        public ParkingFacilitiesTask(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected List<ParkingFacility> doInBackground(Void... params) {
            List<ParkingFacility> parkingFacilities = null;
            try {
                this.parkingFacilities = facilityFacade.fetchFacilities(currentLocation, ignoreCache);
                parkingFacilities = this.parkingFacilities;
            } catch (RequestExecutorException e) {
                this.caught = e;
            }
            return parkingFacilities;
        }

        @Override
        protected void onPostExecute(List<ParkingFacility> parkingFacilities) {
            super.onPostExecute(parkingFacilities);
            // An error takes priority over the result. A null result with no error leaves the list
            // unchanged, and the timestamp is saved only after a successful list, so failures are
            // retried on the next resume.
            if (caught != null) {
                errorHandler.handleError(caught);
            } else if (parkingFacilities != null) {
                onParkingFacilitiesReceived(parkingFacilities);
                saveUpdateTimestamp();
            }
            hideProgress();
        }

        /**
         * Writes under the same key that isTimeToUpdate reads, which starts the one-minute wait
         * between automatic refetches.
         */
        private void saveUpdateTimestamp() {
            UpdateFrequencyStore frequencyStore = new UpdateFrequencyStore(SelectParkingFacilityActivity.this);
            frequencyStore.setUpdateTime("KEY_TIME_SINCE_LAST_FACILITY_UPDATE", System.currentTimeMillis());
        }

    }
}
