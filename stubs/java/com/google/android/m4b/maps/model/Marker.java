// Stand-in for the maps SDK's Marker: a marker that a GoogleMap drew from its options. Showing or
// hiding its info window goes through the map that holds it.
package com.google.android.m4b.maps.model;

import com.google.android.m4b.maps.GoogleMap;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    /** Unique among the markers of one process. */
    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        map.setInfoWindowShown(this, true);
    }

    public void hideInfoWindow() {
        map.setInfoWindowShown(this, false);
    }
}
