/*
 * Holds one parking facility's public fields as a Serializable record. It also works out whether
 * the facility has coordinates and how far it lies from a given Location, using
 * Location.distanceBetween.
 */
package no.evralia.cardboard.main.parking.facility;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class ParkingFacility implements Serializable {
    public String name;
    public String description;
    public String priceInformation;
    public Double lat;
    public Double lon;
    public String address;
    public Integer capacity;
    public Integer availability;

    public ParkingFacility() {
    }

    public boolean hasLocationData() {
        return hasLatitude() && hasLongitude();
    }

    private boolean hasLatitude() {
        return lat != null;
    }

    private boolean hasLongitude() {
        return lon != null;
    }

    private LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * Returns the distance in metres from the given point. Callers must check hasLocationData
     * first, because getLatLng unboxes lat and lon and throws if either is null.
     */
    public float getDistanceTo(Location distanceTo) {
        LatLng latLng = getLatLng();
        float[] results = new float[1];
        Location.distanceBetween(distanceTo.getLatitude(), distanceTo.getLongitude(), latLng.latitude, latLng.longitude, results);
        return results[0];
    }
}
