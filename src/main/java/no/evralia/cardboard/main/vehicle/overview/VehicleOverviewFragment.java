/*
 * Shows the vehicle list outside select mode: a newly added vehicle is scrolled to the top,
 * tapping a card's content acts like its edit button, and the activity title is set on every
 * resume.
 */
package no.evralia.cardboard.main.vehicle.overview;

import android.view.View;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.list.VehicleListFragment;

public class VehicleOverviewFragment extends VehicleListFragment {

    public static VehicleOverviewFragment getInstance() {
        return new VehicleOverviewFragment();
    }

    @Override protected boolean isSelectMode() {
        return false;
    }

    @Override protected void onVehicleAdded(int position, Vehicle vehicle) {
        // Offset 0 puts the added item's leading edge flush with the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override public void onVehicleContentClicked(View v, Vehicle vehicle) {
        onVehicleEditClicked(v, vehicle);
    }

    @Override public void onResume() {
        super.onResume();
        // This runs in onResume rather than once, so the title is set again each time the fragment
        // returns to the foreground.
        getActivity().setTitle(getString(R.string.vehicle_overview_title));
    }
}
