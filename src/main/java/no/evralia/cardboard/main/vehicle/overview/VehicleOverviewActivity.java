package no.evralia.cardboard.main.vehicle.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.VehicleListActivity;

/**
 * The user's vehicles, to add, edit and delete; nothing is picked here.
 */
public class VehicleOverviewActivity extends VehicleListActivity {

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, VehicleOverviewActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FbAnalytics.logShowVehicles(this);
    }

    @Override
    protected boolean isSelectMode() {
        return false;
    }

    @Override
    protected void onVehicleAdded(int adapterPosition, Vehicle vehicle) {
        layoutManager.scrollToPositionWithOffset(adapterPosition, 0);
    }

    @Override
    public void onVehicleContentClicked(View v, Vehicle vehicle) {
        onVehicleEditClicked(v, vehicle);
    }
}
