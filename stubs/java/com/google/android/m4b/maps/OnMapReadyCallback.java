// Stand-in for the maps SDK's OnMapReadyCallback: told when a MapView's GoogleMap can be used.
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
