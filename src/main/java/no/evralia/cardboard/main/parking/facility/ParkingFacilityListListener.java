/*
 * Told which facility the user tapped in a facility list.
 */
package no.evralia.cardboard.main.parking.facility;

public interface ParkingFacilityListListener {
    void onParkingFacilityItemClicked(ParkingFacility facility);
}
