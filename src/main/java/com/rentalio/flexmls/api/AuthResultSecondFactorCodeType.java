/*
 * Gson-mapped pair giving how a second-factor code is sent (CodeMethod) and an associated Number.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class AuthResultSecondFactorCodeType {

    @SerializedName("CodeMethod")
    private String codeMethod;
    @SerializedName("Number")
    private String number;

    public String getNumber() {
        return number;
    }

    public String getCodeMethod() {
        return codeMethod;
    }
}
