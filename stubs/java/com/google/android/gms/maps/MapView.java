// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services on the device, and no
// machine here has them: a plain view that draws its GoogleMap's markers as dots with their titles on a blank
// background, in a flat latitude/longitude projection around the camera (or around the markers before any camera
// move). No tiles, no gestures.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(230, 230, 220));
        dot.setColor(Color.RED);
        label.setColor(Color.BLACK);
        label.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Calls back on the main thread once the map is ready, as the real map does; onDestroy drops a pending call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onLowMemory() {}

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Marker> markers = map.getMarkers();
        if (markers.isEmpty() || getWidth() == 0 || getHeight() == 0) return;
        // Visible region: south, west, north, east in degrees.
        double s, w, n, e;
        int pad = 0;
        CameraUpdate camera = map.getCamera();
        if (camera != null && camera.bounds != null) {
            s = camera.bounds.southwest.latitude;
            w = camera.bounds.southwest.longitude;
            n = camera.bounds.northeast.latitude;
            e = camera.bounds.northeast.longitude;
            pad = camera.padding;
        } else if (camera != null && camera.position != null) {
            double half = 180 / Math.pow(2, camera.position.zoom);
            LatLng c = camera.position.target;
            s = c.latitude - half;
            n = c.latitude + half;
            w = c.longitude - half;
            e = c.longitude + half;
        } else {
            s = n = markers.get(0).getPosition().latitude;
            w = e = markers.get(0).getPosition().longitude;
            for (Marker m : markers) {
                s = Math.min(s, m.getPosition().latitude);
                n = Math.max(n, m.getPosition().latitude);
                w = Math.min(w, m.getPosition().longitude);
                e = Math.max(e, m.getPosition().longitude);
            }
            pad = Math.min(getWidth(), getHeight()) / 6;
        }
        double latSpan = Math.max(n - s, 1e-6), lngSpan = Math.max(e - w, 1e-6);
        float width = Math.max(getWidth() - 2 * pad, 1), height = Math.max(getHeight() - 2 * pad, 1);
        float radius = label.getTextSize() / 2;
        for (Marker m : markers) {
            float x = pad + (float) ((m.getPosition().longitude - w) / lngSpan * width);
            float y = pad + (float) ((n - m.getPosition().latitude) / latSpan * height);
            canvas.drawCircle(x, y, radius, dot);
            if (m.getTitle() != null) {
                label.setFakeBoldText(m.isInfoWindowShown());
                canvas.drawText(m.getTitle(), x + radius * 1.5f, y + radius / 2, label);
            }
        }
    }
}
