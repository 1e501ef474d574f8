/*
 * Compares facilities by the rule picked at construction; the location is read only by the
 * distance rule.
 */
package no.evralia.cardboard.main.parking.facility;

import android.location.Location;

import java.util.Comparator;

/**
 * DISTANCE orders by distance from the location and throws without one; NAME orders by name,
 * ignoring case, with unnamed facilities last.
 */
public class ParkingFacilityComparator implements Comparator<ParkingFacility> {

    public enum ParkingFacilityCompareMethod {
        DISTANCE, NAME
    }

    private final ParkingFacilityCompareMethod method;
    private final Location location;

    public ParkingFacilityComparator(ParkingFacilityCompareMethod method, Location location) {
        this.method = method;
        this.location = location;
    }

    public ParkingFacilityComparator(ParkingFacilityCompareMethod method) {
        this(method, null);
    }

    @Override
    public int compare(ParkingFacility first, ParkingFacility second) {
        if (method == ParkingFacilityCompareMethod.DISTANCE) {
            // Nearer facilities sort first; Float.compare puts NaN after every number.
            return Float.compare(first.getDistanceTo(location), second.getDistanceTo(location));
        }
        if (first.name == null || second.name == null) {
            // With names "b" and null the result is -1, so the named facility comes first; two
            // null names compare as equal.
            return first.name == null ? (second.name == null ? 0 : 1) : -1;
        }
        // Names that differ only in case, such as "Oslo" and "oslo", compare as equal.
        return first.name.compareToIgnoreCase(second.name);
    }
}
