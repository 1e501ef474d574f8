/*
 * Serializable vehicle record whose identity is fixed at creation: a random UUID string and a
 * creation time in epoch milliseconds. Name, registration number and hex color are public and are
 * overwritten in place by the editor. Equality and hashing use only the id.
 */
package no.evralia.cardboard.main.vehicle;

import android.content.Context;

import java.io.Serializable;
import java.util.UUID;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.view.ColorPicker;

public class Vehicle implements Serializable {
    private final String id;
    private final Long createdAt;

    public String name;
    public String regNumber;
    public String rgbHexColor;

    /**
     * Builds a new vehicle with no name and the blue color resource converted to hex as its color.
     */
    public static Vehicle createDefault(Context context, String regNumber) {
        String uuid = UUID.randomUUID().toString();
        Long createdAt = System.currentTimeMillis();
        String defaultHex = ColorPicker.resourceToHexColor(context, R.color.vehicle_blue);
        return new Vehicle(uuid, createdAt, null, regNumber, defaultHex);
    }

    public static Vehicle create(String name, String regNumber, String hexColor) {
        String uuid = UUID.randomUUID().toString();
        Long createdAt = System.currentTimeMillis();
        return new Vehicle(uuid, createdAt, name, regNumber, hexColor);
    }

    /**
     * Takes every field as given, with no checks; the factories above supply a fresh UUID and the
     * current time.
     */
    public Vehicle(String id, Long createdAt, String name, String regNumber, String rgbHexColor) {
        this.id = id;
        this.createdAt = createdAt;

        this.name = name;
        this.regNumber = regNumber;
        this.rgbHexColor = rgbHexColor;
    }

    public String getId() {
        return id;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Vehicle vehicle = (Vehicle) o;

        // Two instances with the same id are equal even if their names or colors differ, and
        // changing those fields leaves the hash unchanged; two null ids also count as equal.
        return id != null ? id.equals(vehicle.id) : vehicle.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
