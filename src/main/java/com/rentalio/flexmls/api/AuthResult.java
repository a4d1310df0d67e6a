/*
 * Gson target for a login response: a passport string, a Ticket, an error message and a
 * TwoFactorRequired flag. Each is matched by the exact JSON key in its annotation, so the
 * lower-case passport and error keys differ in case from the others.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class AuthResult {

    @SerializedName("passport")
    private String passport;
    @SerializedName("Ticket")
    private String ticket;
    @SerializedName("error")
    private String error;
    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("TwoFactorRequired")
    private boolean twoFactorRequired;

    public String getPassport() {
        return passport;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isTwoFactorRequired() {
        return twoFactorRequired;
    }

    public void setTwoFactorRequired(boolean twoFactorRequired) {
        this.twoFactorRequired = twoFactorRequired;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
