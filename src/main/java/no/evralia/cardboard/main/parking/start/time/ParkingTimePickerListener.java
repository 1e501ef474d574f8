/*
 * Told by how many minutes the picked parking time changed.
 */
package no.evralia.cardboard.main.parking.start.time;

public interface ParkingTimePickerListener {
    void onParkingTimeChanged(int minutesChange);
}
