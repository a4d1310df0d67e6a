// Stand-in for the maps SDK's UiSettings: holds the map's control settings. The stand-in map
// draws no controls, so the setting is only kept.
package com.google.android.m4b.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
