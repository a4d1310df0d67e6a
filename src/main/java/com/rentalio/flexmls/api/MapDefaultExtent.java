/*
 * Holds a map's default extent as four coordinate strings read by Gson and turns them into a
 * LatLngBounds.
 */
package com.rentalio.flexmls.api;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

public class MapDefaultExtent {
    @SerializedName("StartLatitude")
    private String startLatitude;

    @SerializedName("StartLongitude")
    private String startLongitude;

    @SerializedName("EndLatitude")
    private String endLatitude;

    @SerializedName("EndLongitude")
    private String endLongitude;

    @Override
    public String toString() {
        return "StartLatitude: " + startLatitude + ", StartLongitude: " + startLongitude +
                ", EndLatitude: " + endLatitude + ", EndLongitude: " + endLongitude;
    }

    /**
     * Each string goes through Double.parseDouble, which throws on null or non-numeric text. The
     * builder takes both corners, so their order does not matter: start (33.5, -112.2) and end
     * (33.3, -111.9) give southwest (33.3, -112.2) and northeast (33.5, -111.9).
     */
    public LatLngBounds toBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        double startLatitudeDouble = Double.parseDouble(startLatitude);
        double startLongitudeDouble = Double.parseDouble(startLongitude);
        double endLatitudeDouble = Double.parseDouble(endLatitude);
        double endLongitudeDouble = Double.parseDouble(endLongitude);

        builder.include(new LatLng(startLatitudeDouble, startLongitudeDouble));
        builder.include(new LatLng(endLatitudeDouble, endLongitudeDouble));

        LatLngBounds bounds = builder.build();

        return bounds;
    }
}
