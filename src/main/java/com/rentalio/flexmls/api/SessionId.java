/*
 * Holds a login session id, preferring the "sso_session" value and falling back to the other key
 * when that value is null or empty.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class SessionId {
    @SerializedName("flex_private_oauth_sso_session_id")
    private String deprecatedSessionId;

    @SerializedName("sso_session")
    private String sessionId;
    
    public String getSessionId() {
        return sessionId != null && sessionId.length() > 0 ? sessionId : deprecatedSessionId;
    }
}
