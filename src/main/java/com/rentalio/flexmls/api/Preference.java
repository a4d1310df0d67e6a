package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

/**
 * A named preference read from flexiapi/prefs/{name}; only its value is used.
 */
public class Preference {
    @SerializedName("Value")
    private String value;

    public String getValue() {
        return value;
    }
}
