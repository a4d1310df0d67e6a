// Stand-in for the maps SDK's CameraUpdate: a camera move that GoogleMap applies, either to fit a
// box (with padding in pixels) or to centre a point at the current zoom.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;
    final LatLng target;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
    }
}
