/*
 * Exposes native methods to a WebView's JavaScript: listing sharing, SMS and email composition,
 * per-user string preferences, logout and session handling, and a generic JSON message dispatcher.
 * Logout, session expiry and user change all end in sessionRestart, which clears cached data and
 * auth cookies, finishes MainActivity and starts LoginActivity. postMessage parses a JSON object
 * and looks up its "cmd" in commandToClassMap. It then builds the matching inner command with this
 * bridge as its outer instance and invokes it. Commands answer by evaluating a named JavaScript
 * callback on the UI thread in the WebView held by the bridge.
 */
package com.rentalio.flexmls.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.LoginActivity;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.share.NativeShare;
import com.rentalio.flexmls.share.Target;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import io.gonative.android.BuildConfig;
import io.gonative.android.MainActivity;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Our native bridge to javascript functionality, allowing javascript to call native functions.
 */
public class NativeBridge {
    /**
     * WebView in which sendResponse evaluates callbacks; it is also passed to each command's
     * invoke.
     */
    private WebView webView;
    /**
     * One Gson instance both parses postMessage payloads and encodes command responses.
     */
    private Gson gson = new Gson();
    private static final String LOG_TAG = GeneralUtil.logTagForClass(NativeBridge.class);

    public NativeBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void shareListing(String listingId) {
        new NativeShare(Target.LISTING, listingId).share();
    }

    @JavascriptInterface
    public void shareListings(String targetName, String ids) {
        // Target.valueOf throws IllegalArgumentException for a name that matches no constant, and
        // a constant with no case here shares nothing.
        switch (Target.valueOf(targetName)) {
            case LISTING:
                new NativeShare(Target.LISTING, ids).share();
                break;
            case COLLECTION:
                new NativeShare(Target.COLLECTION, ids).share();
                break;
            case SELECTED_CART:
                final String delimiter = ",";
                // Only the selected-cart case splits ids, so "a,b,c" becomes [a, b, c]; Splitter
                // keeps empty pieces, so "a,,b" yields three ids with an empty middle one.
                ArrayList<String> listingIds = Lists.newArrayList(Splitter.on(delimiter).split(ids));
                new NativeShare(listingIds).share();
                break;
            case SAVED_SEARCH:
                new NativeShare(Target.SAVED_SEARCH, ids).share();
                break;
        }
    }

    @JavascriptInterface
    public void sendSmsMessage(String phone) {
        // Delegates with an empty body, so the composer opens with only the recipient filled in.
        sendSmsMessage(phone, "");
    }

    @JavascriptInterface
    public void sendSmsMessage(String phone, String message) {
        // Phone and message are logged only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, String.format("phone: %s, message: %s", phone, message));
        }
        IntentHelper.composeMmsMessage(MainActivity.getActivity(), message, null, phone);
    }

    @JavascriptInterface
    public void sendEmail(String address, String subject, String message) {
        FlurryUtil.logEvent(FlurryEvent.FEEDBACK_EMAIL);
        IntentHelper.composeEmailWithBody(MainActivity.getActivity(), new String[] {address}, subject, message);
    }

    @JavascriptInterface
    public void logout() {
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, "logout");
        }
        // Only logout performs the StartupHelper logout; sessionExpired and userChanged go
        // straight to the local restart.
        StartupHelper.getInstance().logout(true);
        sessionRestart();
    }

    @JavascriptInterface
    public void sessionExpired() {
        userChanged();
    }

    @JavascriptInterface
    public void userChanged() {
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, "userChanged");
        }
        sessionRestart();
    }

    @JavascriptInterface
    public void setPreference(String key, String value) {
        SharedPreferences.Editor edit = GeneralUtil.getSharedPreferencesForUser().edit();
        edit.putString(key, value);
        // commit writes synchronously and returns false on failure, which is reported as an IO
        // analytics event and not to JavaScript.
        if (!edit.commit()) {
            FlurryUtil.logEvent(FlurryEvent.IO, "failed to save shared preferences.");
        }
    }

    @JavascriptInterface
    public String getPreference(String key) {
        // A key that was never set returns the empty default rather than null.
        return GeneralUtil.getSharedPreferencesForUser().getString(key, "");
    }

    @JavascriptInterface
    public void postMessage(String postedMessage) {
        if (postedMessage != null) {
            String cmd = null;
            try {
                // Gson parses the payload into a raw map, where numbers arrive as Double; a
                // payload that is not a JSON object, or a non-string "cmd", throws and is caught
                // below.
                Map<String, Object> params = gson.fromJson(postedMessage, HashMap.class);
                cmd = (String) params.get("cmd");
                if (commandToClassMap.containsKey(cmd)) {
                    // Command classes are non-static inner classes, so their constructor takes the
                    // enclosing NativeBridge as its parameter; setAccessible lets the reflective
                    // call reach the constructors of these private classes.
                    Constructor<?> ctor = commandToClassMap.get(cmd).getDeclaredConstructor(NativeBridge.class);
                    ctor.setAccessible(true);
                    JsCommand cmdToInvoke = (JsCommand) ctor.newInstance(this);
                    cmdToInvoke.invoke(params, getActivity(), webView);
                } else {
                    Log.e(LOG_TAG, "Unable to find command for " + cmd);
                }
            } catch (Exception ex) {
                // Any failure during parsing, construction or invocation is only logged, and
                // nothing is returned to JavaScript.
                Log.e(LOG_TAG, "Unable to execute command " + cmd, ex);
            }

        }
    }

    /**
     * Interface that must be implemented by native commands that execute as a result of
     * a javascript message via postMessage.
     */
    private interface JsCommand {
        /**
         * Receives the parsed message map, the activity from getActivity and the bridge's WebView;
         * anything it throws is caught by postMessage.
         */
        void invoke(Map<String, Object> params, Activity activity, WebView webView) throws Exception;
    }

    private abstract class AbstractJsCommand implements JsCommand {

        /**
         * Encodes twice: the response becomes JSON, and that JSON text is encoded again as a JS
         * string literal. A map {native_button_text: hi} with callback cb therefore evaluates
         * (cb("{\"native_button_text\":\"hi\"}")), and the callback receives a string it must
         * parse. Nothing is sent when either argument is null.
         */
        protected void sendResponse(Serializable response, final String callbackName) {
            if (response != null && callbackName != null) {
                final String json = gson.toJson(response);
                final String jsFunctionToCall = "(".concat(callbackName).concat("(").concat(gson.toJson(json)).concat("))");
                // JavascriptInterface methods run off the main thread, and WebView calls must
                // happen on the UI thread, so the evaluation is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(jsFunctionToCall, null);
                    }
                });
            }
        }
    }

    private class DisplayMessage extends AbstractJsCommand {
        @Override
        public void invoke(Map<String, Object> params, Activity activity, WebView webView) throws Exception {
            // Echoes the "text" field back under native_button_text after showing it in a toast; a
            // missing callbackFunc means no response is sent.
            String face = (String) params.get("text");
            HashMap<String, String> result = new HashMap<>();
            result.put("native_button_text", face);
            Toast.makeText(getActivity(), "Android received message: " + face, Toast.LENGTH_LONG).show();
            sendResponse(result, (String) params.get("callbackFunc"));
        }
    }

    /**
     * Maps each postMessage "cmd" value to its command class; a new command needs an inner
     * AbstractJsCommand subclass registered here.
     */
    private static Map<String, Class> commandToClassMap = new HashMap<>();
    static {
        commandToClassMap.put("displayMessage", DisplayMessage.class);
    }

    /**
     * Cached data and auth cookies are cleared, and the cookie store synced, before the main
     * activity is finished and login is started.
     */
    private void sessionRestart() {
        FlexMlsApplication.getInstance().clearDataManager();

        StartupHelper.getInstance().deleteAuthCookies();
        GeneralUtil.clearCookies(Constant.COOKIE_KEYS);
        CookieSyncManager.getInstance().sync();

        MainActivity activity = MainActivity.getActivity();
        if (activity != null) {
            activity.finish();
        }

        Context context = FlexMlsApplication.getInstance().getContext();
        Intent intent = new Intent(FlexMlsApplication.getInstance().getContext(), LoginActivity.class);
        // The intent is started from the application context, which is not an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Activity getActivity() {
        // Prefers MainActivity's current instance and falls back to the main activity stored by
        // the application.
        Activity activity = MainActivity.getActivity();
        return activity != null ? (Activity)activity : FlexMlsApplication.getInstance().getMainActivity();
    }
}
