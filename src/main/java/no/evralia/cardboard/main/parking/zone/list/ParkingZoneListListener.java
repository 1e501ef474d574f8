/*
 * Callbacks from the zone list: one for a chosen zone and one for a request for its details.
 */
package no.evralia.cardboard.main.parking.zone.list;

import no.evralia.cardboard.main.parking.zone.ParkingZone;

public interface ParkingZoneListListener {
    void onParkingZoneSelected(ParkingZone parkingZone);

    void onParkingZoneDetailsClicked(ParkingZone parkingZone);
}
