package no.evralia.cardboard.main.vehicle.store;

import no.evralia.cardboard.main.vehicle.Vehicle;

/**
 * Thrown when a registration number is already stored; carries the stored vehicle.
 */
public class VehicleAlreadyExistException extends Exception {
    private final Vehicle foundVehicle;

    public VehicleAlreadyExistException(Vehicle foundVehicle) {
        super(foundVehicle != null ? foundVehicle.regNumber : null);
        this.foundVehicle = foundVehicle;
    }

    public Vehicle getFoundVehicle() {
        return foundVehicle;
    }
}
