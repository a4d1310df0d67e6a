// Stand-in for the GoNative web wrapper's MyApplication, as customised for this app: here a plain
// holder (not an Application) of the server choices (production, alpha, staging, in the order of
// the hidden settings) and of the cookie hand-over to the WebViews.
package io.gonative.android;

import android.webkit.CookieManager;

public class MyApplication {

    public enum MobileWebUrl {
        PROD("m.listings.example"),
        ALPHA("m.alpha.listings.example"),
        STAGING("m.staging.listings.example");

        private final String host;

        MobileWebUrl(String host) {
            this.host = host;
        }

        public static String getUrl(int index) {
            return values()[index].host;
        }
    }

    public enum SparkApiUrl {
        PROD("sparkapi.listings.example"),
        ALPHA("sparkapi.alpha.listings.example"),
        STAGING("sparkapi.staging.listings.example");

        private final String host;

        SparkApiUrl(String host) {
            this.host = host;
        }

        public static String getUrl(int index) {
            return values()[index].host;
        }
    }

    public enum SparkAuthUrl {
        PROD("sparkauth.listings.example"),
        ALPHA("sparkauth.alpha.listings.example"),
        STAGING("sparkauth.staging.listings.example");

        private final String host;

        SparkAuthUrl(String host) {
            this.host = host;
        }

        public static String getUrl(int index) {
            return values()[index].host;
        }
    }

    /**
     * Sets each cookie of a header like "name=value;name=value;" for the mobile web and API hosts.
     * The callers do not say which servers are chosen, so the hosts of all three are set.
     */
    public static void setCookies(String cookieHeader) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookieHeader.split(";")) {
            if (cookie.trim().isEmpty()) {
                continue;
            }
            for (MobileWebUrl url : MobileWebUrl.values()) {
                cookieManager.setCookie("https://" + url.host + "/", cookie.trim());
            }
            for (SparkApiUrl url : SparkApiUrl.values()) {
                cookieManager.setCookie("https://" + url.host + "/", cookie.trim());
            }
        }
        cookieManager.flush();
    }
}
