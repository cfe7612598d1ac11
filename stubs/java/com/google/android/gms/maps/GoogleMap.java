// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services on the device, and no
// machine here has them: keeps the markers and the camera it is given and has its MapView draw them plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    // No animation here: the camera is where the move ends.
    public void animateCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The markers on the map, in the order they were added (what MapView draws). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
