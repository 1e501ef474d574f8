/*
 * Callbacks the adapter fires when a card's body, edit or delete control is tapped, passing the
 * view and its vehicle.
 */
package no.evralia.cardboard.main.vehicle.list;

import android.view.View;

import no.evralia.cardboard.main.vehicle.Vehicle;

public interface VehicleListListener {

    void onVehicleContentClicked(View v, Vehicle vehicle);
    void onVehicleEditClicked(View v, Vehicle vehicle);
    void onVehicleDeleteClicked(View v, Vehicle vehicle);

}
