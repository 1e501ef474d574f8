package no.evralia.cardboard.main.home.config.parking;

import java.util.Comparator;

/**
 * Orders parking cards as ParkingStore orders its parkings: ongoing ones first, then by end date,
 * the latest first.
 */
public class ParkingCardConfigComparator implements Comparator<ParkingCardConfig> {

    @Override
    public int compare(ParkingCardConfig c1, ParkingCardConfig c2) {
        return Long.compare(endOf(c2), endOf(c1));
    }

    private static long endOf(ParkingCardConfig config) {
        return config.parking.endDate != null ? config.parking.endDate.getTime() : Long.MAX_VALUE;
    }
}
