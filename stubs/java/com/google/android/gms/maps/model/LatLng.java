// Stand-in for Google Play services' LatLng (com.google.android.gms.maps.model), whose map needs Google Play
// services on the device, which is not available here: a plain latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
