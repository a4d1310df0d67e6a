/*
 * Gson model of a VOW portal as the API returns it, with nested types for its identity and locale,
 * plus request types for creating a portal. VowPortalRequest bundles the login name, password,
 * Settings and Locale, and create() wraps that request in a SparkRequest as its data. Locale is
 * shared between the response model and the request.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class VowPortal {
    @SerializedName("ResourceUri")
    private String resourceUri;
    @SerializedName("Id")
    private String id;
    @SerializedName("OwnerId")
    private String ownerId;
    @SerializedName("LoginName")
    private String loginName;
    @SerializedName("LastLogin")
    private String lastLogin;
    @SerializedName("Identity")
    private Identity identity;
    @SerializedName("Locale")
    private Locale locale;

    @Override
    public String toString() {
        return "VowPortal{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", loginName='" + loginName + '\'' +
                ", lastLogin='" + lastLogin + '\'' +
                ", identity=" + identity +
                ", locale=" + locale +
                '}';
    }

    /**
     * Only the Connected flag is mapped; a missing key leaves it false.
     */
    public static class Identity {
        @SerializedName("Connected")
        private boolean connected;

        @Override
        public String toString() {
            return "Identity{" +
                    "connected=" + connected +
                    '}';
        }
    }

    /**
     * Read back from portal responses, and also built by callers through the constructor to set
     * the language sent in a VowPortalRequest.
     */
    public static class Locale {
        @SerializedName("Language")
        private String language;

        public Locale(String language) {
            this.language = language;
        }

        @Override
        public String toString() {
            return "Locale{" +
                    "language='" + language + '\'' +
                    '}';
        }
    }

    /**
     * Only built for requests; Enabled is the one setting it sends.
     */
    public static class Settings {
        @SerializedName("Enabled")
        private boolean enabled;

        public Settings(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class VowPortalRequest {
        @SerializedName("LoginName")
        private String loginName;
        @SerializedName("Password")
        private String password;
        @SerializedName("Settings")
        private Settings settings;
        @SerializedName("Locale")
        private Locale locale;

        public VowPortalRequest(String loginName, String password, Settings settings, Locale locale) {
            this.loginName = loginName;
            this.password = password;
            this.settings = settings;
            this.locale = locale;
        }

        /**
         * Each call returns a new SparkRequest whose data is set to this request object.
         */
        public SparkRequest<VowPortalRequest> create() {
            SparkRequest<VowPortalRequest> req = new SparkRequest<VowPortalRequest>();
            req.setData(this);
            return req;
        }
    }
}
