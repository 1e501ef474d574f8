/*
 * Orders zones by zone id for sorting lists. Null ids sort first. Ids that parse as a long after
 * trimming come next in numeric order, and all other ids follow in case-insensitive order.
 */
package no.evralia.cardboard.main.parking.zone.list;

import java.util.Comparator;

import no.evralia.cardboard.main.parking.zone.ParkingZone;

/**
 * Orders zones by id: numeric ids by value and before the others, the others ignoring case.
 */
public class ParkingZoneComparator implements Comparator<ParkingZone> {

    public enum ParkingZoneCompareMethod {
        ID
    }

    /**
     * ID is the only order there is.
     */
    public ParkingZoneComparator(ParkingZoneCompareMethod method) {
    }

    @Override
    public int compare(ParkingZone zone1, ParkingZone zone2) {
        return compareIds(zone1.zoneId, zone2.zoneId);
    }

    private int compareIds(String id1, String id2) {
        if (id1 == null || id2 == null) {
            // Nulls come first: a null id against "5" gives -1, and two nulls give 0.
            return id1 == null ? (id2 == null ? 0 : -1) : 1;
        }
        // For example, "10" and "9" compare as numbers, so 9 comes first, while "B2" and "a1"
        // compare as text, so a1 comes first.
        Long number1 = toNumber(id1);
        Long number2 = toNumber(id2);
        if (number1 != null && number2 != null) {
            return number1.compareTo(number2);
        } else if (number1 != null || number2 != null) {
            // A numeric id always sorts before a non-numeric one.
            return number1 != null ? -1 : 1;
        }
        return id1.compareToIgnoreCase(id2);
    }

    /**
     * Surrounding whitespace is ignored. Text that is not a number, or is out of the long range,
     * returns null and is then ordered as text.
     */
    private Long toNumber(String id) {
        try {
            return Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
