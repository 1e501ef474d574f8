/*
 * Callback with the new zone each time the suggested zone changes.
 */
package no.evralia.cardboard.main.parking.zone.suggest;

import no.evralia.cardboard.main.parking.zone.ParkingZone;

public interface ZoneSuggestionListener {
    void onZoneSuggestionChanged(ParkingZone parkingZone);
}
