/*
 * One facility: texts, capacity and availability as nullable Integers, and a position as nullable
 * lat and lon Doubles.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TParkingFacility implements Serializable {
    public String name;
    public String description;
    public String address;
    public String priceInformation;
    public Integer capacity;
    public Integer availability;
    public Double lat;
    public Double lon;
}
