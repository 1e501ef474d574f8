// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest): how
// often and after what distance location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long intervalMillis;
    private float smallestDisplacementMeters;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The priority is kept but never read in this stub, while Play services uses it to choose
     * location sources.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacementMeters = meters;
        return this;
    }

    long getInterval() {
        return intervalMillis;
    }

    float getSmallestDisplacement() {
        return smallestDisplacementMeters;
    }
}
