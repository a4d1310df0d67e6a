// Stand-in for the Crashlytics crash reporter (Crashlytics): keeps the user and key values that
// would go with a crash report in a static map and writes each to the Android log.
package com.crashlytics.android;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        set("user identifier", identifier);
    }

    public static void setUserEmail(String email) {
        set("user email", email);
    }

    public static void setUserName(String name) {
        set("user name", name);
    }

    public static void setString(String key, String value) {
        set(key, value);
    }

    private static void set(String key, String value) {
        values.put(key, value);
        Log.d(TAG, key + " = " + value);
    }
}
