// Stand-in for the maps SDK's Projection: a plain linear mapping (no Web Mercator) between screen
// pixels and degrees for the camera at the time the projection was taken. The view's centre shows
// the camera target and one pixel is the same number of degrees across and down.
package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.VisibleRegion;

public final class Projection {

    private final LatLng target;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(LatLng target, double degreesPerPixel, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) * degreesPerPixel,
                target.longitude + (point.x - width / 2.0) * degreesPerPixel);
    }

    /** Used by the stand-in MapView to draw markers and shapes. */
    public Point toScreenLocation(LatLng location) {
        double longitudeOffset = new LatLng(0, location.longitude - target.longitude).longitude;
        return new Point((int) Math.round(width / 2.0 + longitudeOffset / degreesPerPixel),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) / degreesPerPixel));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
