// Stand-in for Flurry's analytics agent (FlurryAgent): writes each event and error to the
// Android log and keeps nothing.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, (timed ? "timed event started: " : "event: ") + eventId);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "timed event ended: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event: " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.e(TAG, "error " + errorId + ": " + message, exception);
    }
}
