package no.evralia.cardboard.main.parking.zone;

import java.io.Serializable;

public class ParkingZone implements Serializable {
    public String zoneId;
    public String displayId;
    public String name;
    public String providerId;
    public String realtimeStatus;
    public String priceInformation;
    public String otherInformation;
    public boolean hasFreeParking;
    /**
     * The zone's map polygons, each a list of [latitude, longitude] points; may be null.
     */
    public double[][][] regions;

    public ParkingZone() {
    }

    public boolean hasRegions() {
        return regions != null && regions.length > 0;
    }
}
