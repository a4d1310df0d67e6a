/*
 * Gson-mapped reply of a location lookup, giving the success flag, message, total count, matching
 * items and a separately chosen top result through read-only getters.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationResponse {

    @SerializedName("message")
    String message;

    @SerializedName("success")
    boolean success;

    @SerializedName("total")
    int total;

    @SerializedName("results")
    List<LocationItem> results;

    @SerializedName("top_result")
    LocationItem topResult;

    public boolean isSuccess() {
        return success;
    }

    public LocationItem getTopResult() {
        return topResult;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Null when the JSON has no results key, since Gson leaves such a field unset.
     */
    public List<LocationItem> getResults() {
        return results;
    }

    public String getMessage() {
        return message;
    }
}
