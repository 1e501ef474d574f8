package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps' UiSettings (see MapFragment): keeps the settings it is given.
 */
public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean allGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
