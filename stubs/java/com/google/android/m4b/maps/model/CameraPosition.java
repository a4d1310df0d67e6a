// Stand-in for the maps SDK's CameraPosition: the centre the camera looks at and its zoom (at
// zoom z the whole 360 degrees of longitude are 256 * 2^z dp wide).
package com.google.android.m4b.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
