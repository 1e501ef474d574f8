/*
 * One zone with ids, texts and polygon regions. hasFreeParking is a primitive boolean, so it is
 * false unless set.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TParkingZone implements Serializable {
    public String zoneId;
    public String displayId;
    public String name;
    public String providerId;
    public String realtimeStatus;
    public String priceInformation;
    public String otherInformation;
    public boolean hasFreeParking;
    public double[][][] regions; // polygons of [latitude, longitude] points
}
