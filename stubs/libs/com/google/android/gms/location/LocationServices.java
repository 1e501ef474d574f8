// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices),
// which needs the Play services host: the fused provider hands on Android's own LocationManager fixes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
