/*
 * Gson-mapped result of completing a second-factor step: an error message or the value under the
 * UAT key.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class AuthResultSecondFactorComplete {
    @SerializedName("error")
    private String error;
    @SerializedName("UAT")
    private String uatCookie;

    public String getError() {
        return error;
    }

    public String getUatCookie() {
        return uatCookie;
    }
}
