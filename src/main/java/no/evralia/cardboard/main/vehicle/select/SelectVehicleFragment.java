package no.evralia.cardboard.main.vehicle.select;

import android.view.View;

import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.list.VehicleListFragment;

/**
 * The vehicle list of SelectVehicleActivity: a tapped vehicle becomes the selected one and goes
 * back to the caller.
 */
public class SelectVehicleFragment extends VehicleListFragment {

    @Override
    protected boolean isSelectMode() {
        return true;
    }

    @Override
    protected void onVehicleAdded(int indexOfVehicle, Vehicle vehicle) {
        layoutManager.scrollToPositionWithOffset(indexOfVehicle, 0);
    }

    @Override
    public void onVehicleContentClicked(View v, Vehicle vehicle) {
        vehicleStore.setSelectedVehicle(vehicle);
        ((SelectVehicleActivity) getActivity()).finishWithVehicle(vehicle);
    }
}
