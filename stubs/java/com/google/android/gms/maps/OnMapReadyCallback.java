// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services on the device, and no
// machine here has them: the callback MapView.getMapAsync calls once the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
