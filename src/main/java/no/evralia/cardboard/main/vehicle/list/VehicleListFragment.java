/*
 * Abstract fragment that lists stored vehicles through VehicleListAdapter and shows either the
 * list or an empty-state info card. Views are bound in onViewCreated. onActivityCreated then
 * builds the store, the adapter with the subclass's select mode, and the visibility switch, in
 * that order, because updateVisibility needs both the adapter and the switch. Adding and editing
 * go through AddVehicleActivity, and onActivityResult feeds the vehicles it returns back into the
 * adapter. Subclasses supply isSelectMode, onVehicleAdded and the content-click callback of
 * VehicleListListener.
 */
package no.evralia.cardboard.main.vehicle.list;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.AddVehicleActivity;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;
import no.evralia.cardboard.view.InfoCardView;

public abstract class VehicleListFragment extends Fragment implements VehicleListListener {

    /**
     * These request codes let onActivityResult tell an edit result from an add result.
     */
    private static final int REQUEST_CODE_EDIT_VEHICLE = 301;
    private static final int REQUEST_CODE_ADD_VEHICLE = 302;

    protected LinearLayoutManager layoutManager;
    protected VehicleListAdapter vehicleListAdapter;
    /**
     * This store instance is separate from the adapter's own, and the fragment uses it for
     * deletes.
     */
    protected VehicleStore vehicleStore;

    private MutuallyExclusiveVisibility exclusiveVisibility;
    private CoordinatorLayout vehicleListContainer;
    private RecyclerView vehicleRecyclerView;
    private ViewGroup infoCardContainer;
    private InfoCardView emptyListCardView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the add action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vehicle_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        vehicleListContainer = (CoordinatorLayout) view.findViewById(R.id.vehicle_list_container);
        vehicleRecyclerView = (RecyclerView) view.findViewById(R.id.vehicle_list_recyclerview);
        infoCardContainer = (ViewGroup) view.findViewById(R.id.vehicle_list_info_card_container);
        emptyListCardView = (InfoCardView) view.findViewById(R.id.vehicle_list_info_card_no_vehicle);
    }

    private void setFitsSystemWindowProperty() {
        vehicleListContainer.setFitsSystemWindows(false);
    }

    private void setTopMarginForRecyclerView() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vehicleRecyclerView.getLayoutParams();
        int topMargin = 0;
        layoutParams.setMargins(0, topMargin, 0, 0);
        vehicleRecyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vehicleStore = new VehicleStore(getActivity());

        // These calls override the layout: the container stops fitting system windows, and every
        // recycler view margin is set to 0.
        setFitsSystemWindowProperty();
        setTopMarginForRecyclerView();

        configureVehicleList();

        configureEmptyListCard();
        configureVisibility();
        updateVisibility();
    }

    private void configureVehicleList() {
        layoutManager = new LinearLayoutManager(getActivity());
        // isSelectMode is read once here, and the adapter keeps that value for its lifetime.
        vehicleListAdapter = new VehicleListAdapter(getActivity(), isSelectMode(), this);
        vehicleRecyclerView.setLayoutManager(layoutManager);
        vehicleRecyclerView.setAdapter(vehicleListAdapter);
    }

    private void configureEmptyListCard() {
        emptyListCardView.setClickable(false);
        emptyListCardView.setTitle(getString(R.string.vehicle_list_empty_card_title));
        emptyListCardView.setContentText(getString(R.string.vehicle_list_empty_card_content));
        // The empty card's action starts the same add flow as the menu item.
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
        // An adapter with zero items selects the info card, otherwise the list; the chosen view
        // goes to the switch that holds both.
        boolean isEmptyList = vehicleListAdapter.getItemCount() <= 0;
        exclusiveVisibility.setVisibleView(isEmptyList ? infoCardContainer : vehicleRecyclerView);
    }

    @Override
    public void onVehicleEditClicked(View v, Vehicle vehicle) {
        Intent editIntent = AddVehicleActivity.createLaunchIntent(v.getContext(), vehicle);
        startActivityForResult(editIntent, REQUEST_CODE_EDIT_VEHICLE);
    }

    @Override
    public void onVehicleDeleteClicked(View v, Vehicle vehicle) {
        // The vehicle is deleted from storage first, then from the adapter so its row animates
        // out.
        vehicleStore.delete(vehicle);
        vehicleListAdapter.removeVehicle(vehicle);
        // The empty-state check waits the number of milliseconds in empty_list_transition_time_ms,
        // so the removal plays out before the list can be swapped for the info card.
        vehicleRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        }, getVisibilityCheckDelay());
    }

    private int getVisibilityCheckDelay() {
        return getActivity().getResources().getInteger(R.integer.empty_list_transition_time_ms);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_vehicle_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled; any other item returns false without calling super.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.action_add_vehicle:
                onAddVehicleSelected();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    protected void onAddVehicleSelected() {
        // Passing a null vehicle starts the add flow, while the edit path passes the tapped
        // vehicle.
        Intent intent = AddVehicleActivity.createLaunchIntent(getActivity(), null);
        startActivityForResult(intent, REQUEST_CODE_ADD_VEHICLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {

            // The removed vehicle is handled before the returned one, so a single result can both
            // drop one row and add or update another.
            if (VehicleBundleManager.hasRemovedVehicle(data.getExtras())) {
                Vehicle removedVehicle = VehicleBundleManager.extractRemovedVehicle(data.getExtras());
                vehicleListAdapter.removeVehicle(removedVehicle);
                // The removed vehicle may have been the only one listed.
                updateVisibility();
            }

            Vehicle vehicle = VehicleBundleManager.extractVehicle(data.getExtras());

            if (vehicle != null) {
                switch (requestCode) {
                    case REQUEST_CODE_ADD_VEHICLE:
                        // New vehicles go to the top. If an equal vehicle is already listed,
                        // addVehicle updates that row instead, but onVehicleAdded still receives
                        // index 0.
                        vehicleListAdapter.addVehicle(0, vehicle);
                        updateVisibility();
                        onVehicleAdded(0, vehicle);
                        break;
                    case REQUEST_CODE_EDIT_VEHICLE:
                        // An edit replaces the row with the same id in place, so the row count and
                        // therefore the visibility stay unchanged.
                        vehicleListAdapter.updateVehicle(vehicle);
                        break;
                }
            }

            if (isSelectMode()) {
                // In select mode every row is rebound, so each card re-reads its selected state
                // from the store and resets its alpha.
                vehicleListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Read only once, when the adapter is created.
     */
    protected abstract boolean isSelectMode();

    /**
     * Called after a vehicle from the add flow is placed in the adapter, with the index 0 it was
     * given.
     */
    protected abstract void onVehicleAdded(int indexOfVehicle, Vehicle vehicle);
}
