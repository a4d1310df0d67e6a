/*
 * Single sign-on settings read from JSON: domain, initiator, master and a remote identity-provider
 * flag kept as text.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class SsoInfo {
    @SerializedName("domain")
    private String domain;

    @SerializedName("sso_initiator")
    private String initiator;

    @SerializedName("master")
    private String master;

    @SerializedName("mobile_remote_idp")
    private String mobileRemoteIdp;

    public String getDomain() {
        return domain;
    }

    public String getInitiator() {
        return initiator;
    }

    public String getMaster() {
        return master;
    }

    /**
     * Parses the stored text on each call. Only "true", ignoring case, gives true; null or any
     * other text gives false.
     */
    public boolean getMobileRemoteIdp() {
        return Boolean.parseBoolean(mobileRemoteIdp);
    }

    @Override
    public String toString() {
        return "SsoInfo{" +
                "domain='" + domain + '\'' +
                ", initiator='" + initiator + '\'' +
                ", master='" + master + '\'' +
                ", mobileRemoteIdp='" + mobileRemoteIdp + '\'' +
                '}';
    }
}
