/*
 * Settings store built on the inherited sharedPreferences. It keeps selected URL indexes and a
 * native-mode flag, and lazily restores the user session from the stored JSON. Portal info needs
 * no fetch here, so the listener is completed at once. clear also resets the hybrid preference
 * after the base reset.
 */
package com.rentalio.flexmls.api;

import android.content.Context;

import com.rentalio.flexmls.util.CompletionListener;

@SuppressWarnings("unused")
public class DataManager extends BaseDataManager {

    public DataManager(Context context) {
        super(context);
    }

    @Override
    public int getMobileWebUrlIndex() {

        // Returns 0 when the key has never been written, so index 0 is the default choice.
        return sharedPreferences.getInt("key.mobile_web_url", 0);
    }

    public void setMobileWebUrlIndex(int urlIndex) {

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate get already sees the new index.
        sharedPreferences.edit().putInt("key.mobile_web_url", urlIndex).apply();
    }

    @Override
    public int getSparkApiUrlIndex() {

        return sharedPreferences.getInt("key.spark_api_url", 0);
    }

    public void setSparkApiUrlIndex(int urlIndex) {

        sharedPreferences.edit().putInt("key.spark_api_url", urlIndex).apply();
    }

    public int getSparkAuthUrlIndex() {

        return sharedPreferences.getInt("key.spark_auth_url", 0);
    }

    public void setSparkAuthUrlIndex(int urlIndex) {

        sharedPreferences.edit().putInt("key.spark_auth_url", urlIndex).apply();
    }

    public boolean getNativeMode() {

        return sharedPreferences.getBoolean("key.native_mode", false);
    }

    public void setNativeMode(boolean nativeModeEnabled) {

        sharedPreferences.edit().putBoolean("key.native_mode", nativeModeEnabled).apply();
    }

    @Override
    public UserSession getUserSession() {

        // The session is cached after the first successful load. While the stored JSON is empty
        // this returns null and tries again on the next call.
        if (userSession == null) {

            String accountInfoJson = sharedPreferences.getString("session_json", "");

            if (accountInfoJson.length() > 0) {

                // gson is inherited from the base class; malformed stored JSON makes fromJson
                // throw instead of returning null.
                userSession = new FbsUserSession(gson.fromJson(accountInfoJson, AccountInfo.class));
            }
        }

        return userSession;
    }

    @Override
    public void fetchPortalInfo(CompletionListener completionListener) {
        // Completes synchronously on the caller's thread with true, before this method returns.
        completionListener.complete(true);
    }

    @Override
    public void clear() {

        super.clear();
        // Runs after super.clear so the hybrid preference ends as an empty string whatever the
        // base reset did.
        setHybridPreference("");
    }

    @Override
    public boolean isDocumentsVisible() {
        return true;
    }

    @Override
    public boolean isOpenHousesVisible() {
        return true;
    }
}
