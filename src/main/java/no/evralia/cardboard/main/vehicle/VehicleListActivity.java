/*
 * Base screen listing the stored vehicles; subclasses decide through isSelectMode whether rows are
 * for picking and through onVehicleAdded how to react to a new vehicle. Depending on the adapter's
 * item count, it shows either the RecyclerView or an empty-list info card. Adding and editing
 * happen in AddVehicleActivity, started for a result, and the returned removed and saved vehicles
 * are applied to the adapter directly. Deleting goes straight to VehicleStore and the adapter from
 * the row callback.
 */
package no.evralia.cardboard.main.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.vehicle.list.VehicleListAdapter;
import no.evralia.cardboard.main.vehicle.list.VehicleListListener;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;
import no.evralia.cardboard.view.InfoCardView;

public abstract class VehicleListActivity extends AppCompatActivity implements VehicleListListener {
    /**
     * The request code tells onActivityResult whether a returned vehicle should replace a row or
     * be inserted.
     */
    private static final int REQUEST_CODE_EDIT_VEHICLE = 301;
    private static final int REQUEST_CODE_ADD_VEHICLE = 302;

    private Toolbar toolbar;
    private RecyclerView vehicleRecyclerView;
    private ViewGroup infoCardContainer;
    private InfoCardView emptyListCardView;

    protected VehicleListAdapter vehicleListAdapter;
    protected LinearLayoutManager layoutManager;
    private MutuallyExclusiveVisibility exclusiveVisibility;

    protected VehicleStore vehicleStore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list);
        bindViews();

        configureToolbar();

        vehicleStore = new VehicleStore(this);

        configureVehicleList();
        configureEmptyListCard();

        // configureVisibility creates exclusiveVisibility and configureVehicleList creates the
        // adapter, so both must run before updateVisibility.
        configureVisibility();
        updateVisibility();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        vehicleRecyclerView = (RecyclerView) findViewById(R.id.vehicle_list_recyclerview);
        infoCardContainer = (ViewGroup) findViewById(R.id.vehicle_list_info_card_container);
        emptyListCardView = (InfoCardView) findViewById(R.id.vehicle_list_info_card_no_vehicle);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.menu_vehicles), true);
    }

    private void configureVehicleList() {
        layoutManager = new LinearLayoutManager(this);
        vehicleListAdapter = new VehicleListAdapter(this, isSelectMode(), this);

        vehicleRecyclerView.setLayoutManager(layoutManager);
        vehicleRecyclerView.setAdapter(vehicleListAdapter);
    }

    private void configureEmptyListCard() {
        // Only the card's action button starts adding a vehicle; the card itself ignores taps.
        emptyListCardView.setClickable(false);
        emptyListCardView.setTitle(getString(R.string.vehicle_list_empty_card_title));
        emptyListCardView.setContentText(getString(R.string.vehicle_list_empty_card_content));
        emptyListCardView.setAction(getString(R.string.vehicle_list_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddVehicleSelected();
            }
        });
    }

    private void configureVisibility() {
        exclusiveVisibility = new MutuallyExclusiveVisibility();
        exclusiveVisibility.addView(vehicleRecyclerView);
        exclusiveVisibility.addView(infoCardContainer);
    }

    private void updateVisibility() {
        // With zero items the info card is shown and the list hidden; otherwise the list is shown.
        boolean emptyList = vehicleListAdapter.getItemCount() <= 0;
        exclusiveVisibility.setVisibleView(emptyList ? infoCardContainer : vehicleRecyclerView);
    }

    @Override
    public void onVehicleEditClicked(View v, Vehicle vehicle) {
        Intent editIntent = AddVehicleActivity.createLaunchIntent(v.getContext(), vehicle);
        startActivityForResult(editIntent, REQUEST_CODE_EDIT_VEHICLE);
    }

    @Override
    public void onVehicleDeleteClicked(View v, Vehicle vehicle) {
        // The vehicle is removed from storage and then from the adapter; the visibility check
        // waits the number of milliseconds in empty_list_transition_time_ms before reading the new
        // count.
        vehicleStore.delete(vehicle);
        FbAnalytics.logDoDeleteVehicle(this);

        vehicleListAdapter.removeVehicle(vehicle);
        vehicleRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        }, getVisibilityCheckDelay());
    }

    private int getVisibilityCheckDelay() {
        return getResources().getInteger(R.integer.empty_list_transition_time_ms);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_list, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_add_vehicle:
                onAddVehicleSelected();
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    protected void onAddVehicleSelected() {
        // A null vehicle opens the editor in add mode.
        Intent intent = AddVehicleActivity.createLaunchIntent(this, null);
        startActivityForResult(intent, REQUEST_CODE_ADD_VEHICLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results, such as leaving through the home button, change nothing.
        if (resultCode == RESULT_OK && data != null) {
            // A removed vehicle is present only when the user agreed to overwrite an existing
            // entry; it is taken out before the saved vehicle is applied.
            if (VehicleBundleManager.hasRemovedVehicle(data.getExtras())) {
                Vehicle removed = VehicleBundleManager.extractRemovedVehicle(data.getExtras());
                vehicleListAdapter.removeVehicle(removed);
            }

            Vehicle vehicle = VehicleBundleManager.extractVehicle(data.getExtras());
            if (vehicle != null) {
                switch (requestCode) {
                    case REQUEST_CODE_EDIT_VEHICLE:
                        // The row is replaced in place, so the item count and visibility stay the
                        // same.
                        vehicleListAdapter.updateVehicle(vehicle);
                        break;

                    case REQUEST_CODE_ADD_VEHICLE:
                        // New vehicles go to position 0; visibility is rechecked because the list
                        // may have been empty, and the subclass hook receives the same position.
                        vehicleListAdapter.addVehicle(0, vehicle);
                        updateVisibility();
                        onVehicleAdded(0, vehicle);
                        break;

                    default:break;
                }
            }

            if (isSelectMode()) {
                // In select mode every row is rebound after any successful result.
                vehicleListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True when the list is used for picking a vehicle; it is passed to the adapter when the list
     * is built.
     */
    protected abstract boolean isSelectMode();

    /**
     * Called after a vehicle returned from the add screen has been inserted at adapterPosition and
     * visibility has been updated.
     */
    protected abstract void onVehicleAdded(int adapterPosition, Vehicle vehicle);
}
