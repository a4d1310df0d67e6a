package com.rentalio.flexmls.util;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.MainActivity;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.AuthInfo;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.navigation.Tab;
import com.rentalio.flexmls.navigation.TabHolder;
import com.flurry.android.FlurryAgent;
import com.google.common.base.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flurry logging helpers. Static methods are not overridden, so tab changes go through FlurryUtil
 * to reach the subclass's navigation events.
 */
public class BaseFlurryUtil {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseFlurryUtil.class);

    public static final String KEY_MESSAGE = "message";
    public static final String ILLEGAL_ARGUMENT   = "illegal_argument";

    /****
     * Log an event to Flurry.
     * @param event
     */
    public static void logEvent(FlurryEvent event) {
        // An empty map rather than null, so the login_information context entry is still added.
        logEvent(event, new HashMap<String, String>());
    }

    /***
     * Start a Timed Event with given Event Code
     * @param event
     */
    public static void startTimedEvent(FlurryEvent event)
    {
        // true marks this as a timed event. It is closed by endTimedEvent with the same event
        // name.
        FlurryAgent.logEvent(event.name(), true);
    }

    /***
     * End a Timed Event.
     * @param event
     */
    public static void endTimedEvent(FlurryEvent event) {
        FlurryAgent.endTimedEvent(event.name());
    }

    /***
     * Log an event to Flurry. The data is copied, and if it holds fewer than 10 entries a
     * "login_information" entry describing the current session and tab is added, if available.
     *
     * @param event The event type.
     * @param data Other data to log to Flurry.
     */
    public static void logEvent(FlurryEvent event, Map<String, String> data) {
        // The map is copied so that adding login_information never changes the caller's map. A
        // null map becomes an empty one.
        data = data == null ? new HashMap<String, String>() : new HashMap<>(data);

            // Only add the context info while the data has fewer than 10 keys.
            if (data.size() < 10) {
                String contextInfo = getContextInfo();
                if (contextInfo != null) {
                    data.put("login_information", contextInfo);
                }
            }

        FlurryAgent.logEvent(event.name(), data);

    }

    /**
     * The context is added here as well, and logEvent(event, map) replaces it with a freshly read
     * value, since this map always has fewer than 10 entries.
     */
    public static void logEvent(FlurryEvent event, String message) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_MESSAGE, message);

        String contextInfo = getContextInfo();
        if (contextInfo != null) {
            map.put("login_information", contextInfo);
        }

        FlurryUtil.logEvent(event, map);
    }

    /**
     * Log an authentication failure to Flurry.
     */
    public static void authenticationFailure(String primaryMessage, String secondaryMessage, AuthInfo authInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("primary_message", primaryMessage);
        data.put("secondary_message", secondaryMessage);
        if (authInfo != null) {
            // The username is included only when authInfo is given.
            data.put("username", authInfo.getUsername());
        }
        logEvent(FlurryEvent.AUTH_FAILURE, data);
    }

    /**
     * Log to Flurry that an uncaught error exists.
     *
     * @param throwable The throwable.
     */
    public static void logUncaughtError(Throwable throwable) {
        logError(FlurryEvent.UNCAUGHT_ERROR, throwable);
    }

    /**
     * Log to Flurry that an error exists.
     *
     * @param event The reason for the error.
     * @param throwable The throwable.
     */
    public static void logError(FlurryEvent event, Throwable throwable) {
        logError(event, null, throwable);
    }

    /**
     * Log to Flurry that an error exists.
     *
     * @param event The reason for the error.
     * @param message The custom message.
     * @param throwable The throwable.
     */
    public static void logError(FlurryEvent event, String message, Throwable throwable) {
        Map<String, String> data = new LinkedHashMap<>();
        if (!Strings.isNullOrEmpty(message)) {
            data.put("custom_message", message);
        }
        // throwable must not be null; getClass() would throw.
        data.put("type", throwable.getClass().getName());
        data.put("message", throwable.getMessage());
        StringWriter stringWriter = new StringWriter();
        // The full stack trace is sent as a single string value.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        data.put("stacktrace", stringWriter.toString());
        logEvent(event, data);
    }

    /***
     * Log an ApiError to Flurry as an authentication failure.
     * @param error
     */
    public static void logAuthenticationErrorOnExecution(final ApiError error) {
        if (error == null) {
            return;
        }

        final Map<String, String> data = new LinkedHashMap<>();
        data.put("url", error.getUrl());
        data.put("message", error.getMessage());
        // This turns the int status into text, e.g. 401 becomes "401".
        data.put("responseStatus", "" + error.getHttpStatusCode());

        logEvent(FlurryEvent.AUTH_FAILURE, data);
    }

    /**
     * Log to Flurry a regular API error.
     *
     * @param error The API Error
     */
    public static void logRetrofitError(final ApiError error) {

        if (error == null) {
            return;
        }

        final Map<String, String> data = new LinkedHashMap<>();
        data.put("url", error.getUrl());
        data.put("message", error.getMessage());
        data.put("responseStatus", "" + error.getHttpStatusCode());

        logEvent(FlurryEvent.API_ERROR, data);
    }

    /***
     * Logs events for changing the tab in the main activity
     * @param oldTab
     * @param newTab
     */
    public static void logTabChange(Tab oldTab, Tab newTab) {
        // The old tab's timed event is ended before the new one starts. Both calls go through
        // FlurryUtil, so its extra tabs are handled and anything else falls back to this class.
        FlurryUtil.endNavEvent(oldTab);
        FlurryUtil.startNavEvent(newTab);
    }


    /***
     * Start the timed navigation event for the given tab.
     * @param newTab
     */
    protected static void startNavEvent(Tab newTab) {
        // Only MORE and SEARCH are timed here. Other tabs start nothing.
        if (newTab == TabHolder.MORE) {
            BaseFlurryUtil.startTimedEvent(FlurryEvent.NAV_MORE);
        } else if (newTab == TabHolder.SEARCH) {
            BaseFlurryUtil.startTimedEvent(FlurryEvent.NAV_SEARCH);
        }
    }

    /***
     * End the timed navigation event for the given tab.
     * @param oldTab
     */
    protected static void endNavEvent(Tab oldTab) {
        if (oldTab == TabHolder.MORE) {
            BaseFlurryUtil.endTimedEvent(FlurryEvent.NAV_MORE);
        } else if (oldTab == TabHolder.SEARCH) {
            BaseFlurryUtil.endTimedEvent(FlurryEvent.NAV_SEARCH);
        }
    }

    /**
     * Returns "mlsId|id|type|tabName", or null when there is no application, data manager or user
     * session.
     */
    private static String getContextInfo() {
        FlexMlsApplication instance = FlexMlsApplication.getInstance();
        if (instance == null) {
            return null;
        }
        DataManager dataManager = instance.getDataManager();
        if (dataManager == null) {
            return null;
        }
        UserSession userName = dataManager.getUserSession();
        if (userName != null) {
            return userName.getMlsId() + "|" + userName.getId() + "|" + userName.getType() + "|" + getCurrentTabName() ;
        }
        return null;
    }

    private static String getCurrentTabName() {
        // Only reached from getContextInfo after getInstance() was found non-null.
        MainActivity activity = FlexMlsApplication.getInstance().getMainActivity();

        // "UNKNOWN" is used when there is no live activity to read a tab title from.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return "UNKNOWN";
        }

        Tab tab = activity.getCurrentTab();
        if (tab != null) {
            return activity.getString(tab.getTitleRes());
        }
        return "UNKNOWN";
    }

}
