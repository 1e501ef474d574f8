package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for play-services-maps' CameraUpdate (see MapFragment): a target and zoom, or bounds
 * that are fitted into the map's size with Web Mercator arithmetic (256 dp tiles).
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition resolve(int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double yFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double tile = 256d * density;
        double zoomX = log2(Math.max(1, widthPx - 2 * padding) / (tile * Math.max(lngFraction, 1e-9)));
        double zoomY = log2(Math.max(1, heightPx - 2 * padding) / (tile * Math.max(yFraction, 1e-9)));
        float fitted = (float) Math.max(2d, Math.min(21d, Math.min(zoomX, zoomY)));
        LatLng center = new LatLng(
                Math.toDegrees(Math.atan(Math.sinh((mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2))),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraPosition(center, fitted);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
