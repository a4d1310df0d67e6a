/*
 * Tracks two persisted progress markers for app startup: how far sign-in has got, and whether the
 * initial data download has finished. Each setter updates the in-memory stage and writes it to
 * shared preferences through saveState. Many setters also store credentials, or send a local
 * broadcast that other components listen for. Sign-in moves from user/password entry, optionally
 * through code entry, to session acquisition and then completion; errors and logout drop it back
 * to user/password entry. The constructor restores both stages from preferences, so they survive
 * process restarts.
 */
package com.rentalio.flexmls.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.LoginActivity;
import com.rentalio.flexmls.api.AuthResult;
import com.rentalio.flexmls.api.SsoInfo;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

public class StartupHelper {

    /**
     * Gives the download-complete answer through a callback instead of a return value.
     */
    public interface BooleanCallback {
        void result(boolean result);
    }

    /**
     * Stages are saved by ordinal, so reordering or inserting constants here changes how
     * previously saved values are read back.
     */
    public enum AuthStage {
        USER_PASS_ENTRY,
        CODE_ENTRY,
        ACQUIRE_SESSION,
        COMPLETE
    }

    /**
     * Also saved by ordinal; loadState relies on the number of constants to reject out-of-range
     * saved values.
     */
    public enum DataStage {
        DATA_NONE,
        DATA_DOWNLOADED
    }

    private static StartupHelper instance;

    /**
     * Creates the shared instance lazily on first call; the method is synchronized so that two
     * threads making the first call at once do not each build one.
     */
    public static synchronized StartupHelper getInstance() {
        if (instance == null) {
            instance = new StartupHelper();
        }
        return instance;
    }

    private static final String LOG_TAG = GeneralUtil.logTagForClass(StartupHelper.class);
    private final SharedPreferences prefs;
    private final Context context;
    /**
     * In-memory copies of the stages; every setter that changes them calls saveState so the
     * preferences keep the same values.
     */
    private AuthStage authStage;
    private DataStage dataStage;

    /**
     * Needs the application instance to exist already, because it reads the context from it before
     * restoring the saved stages.
     */
    public StartupHelper() {
        prefs = GeneralUtil.getSharedPreferences();
        context = FlexMlsApplication.getInstance().getContext();

        loadState();
    }

    /**
     * Resets download state, drops cached data, marks download tasks incomplete and then
     * broadcasts MAINTENANCE_DOWNLOAD_FAILURE, so listeners see the reset state when they react.
     */
    public void setFullDownloadRequired() {
        dataStage = DataStage.DATA_NONE;
        saveState();
        FlexMlsApplication.getInstance().clearDataManager();
        DownloadTask.setAllTasksIncomplete();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MAINTENANCE_DOWNLOAD_FAILURE"));
    }

    public void setDownloadComplete() {
        dataStage = DataStage.DATA_DOWNLOADED;
        saveState();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DOWNLOAD_COMPLETE"));
    }

    public boolean isDownloadComplete() {
        // True for any stage other than DATA_NONE, which with the current constants means
        // DATA_DOWNLOADED.
        return !dataStage.equals(DataStage.DATA_NONE);
    }

    public void isDownloadComplete(BooleanCallback callback) {
        // Answers synchronously on the caller's thread.
        callback.result(isDownloadComplete());
    }

    public void setSsoInfo(SsoInfo ssoInfo) {
        // A remote identity provider gets an IDP_AUTH broadcast carrying the initiator URI;
        // otherwise FLEXMLS_AUTH requests the app's own sign-in.
        if (ssoInfo.getMobileRemoteIdp()) {
            Intent intent = new Intent("IDP_AUTH");
            intent.putExtra("args_key_uri_string", ssoInfo.getInitiator());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FLEXMLS_AUTH"));
        }
    }

    public void setIdpTicket(String ticket) {
        // apply writes the ticket asynchronously, while saveState below commits the stage
        // synchronously.
        prefs.edit()
             .putString("ticket_cookie", ticket)
             .apply();
        authStage = AuthStage.ACQUIRE_SESSION;
        saveState();
    }

    public void setUserPassComplete(AuthResult authResult, boolean codeEntryRequired) {
        SharedPreferences.Editor editor = prefs.edit();
        String ticket = authResult.getTicket();
        // The ticket is preferred; the passport is stored only when the ticket is null or empty.
        // Example: ticket "" and passport "p" store passport_cookie = "p" and leave ticket_cookie
        // untouched.
        if (Strings.isNullOrEmpty(ticket)) {
            editor.putString("passport_cookie", authResult.getPassport()).apply();
        } else {
            editor.putString("ticket_cookie", ticket).apply();
        }

        // Decides whether the flow waits for a verification code or goes straight to fetching a
        // session.
        if (codeEntryRequired) {
            authStage = AuthStage.CODE_ENTRY;
        } else {
            authStage = AuthStage.ACQUIRE_SESSION;
        }
        saveState();
    }

    /**
     * Only broadcasts the code type and destination; the auth stage is not changed here.
     */
    public void setCodeRequired(String codeType, String resultTo) {
        Intent intent = new Intent("AUTH_VERIFICATION_CODE_REQUIRED");
        intent.putExtra("verification_code_type", codeType);
        intent.putExtra("verification_code_destination_number", resultTo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setCodeEntryComplete(String uatCookie) {
        prefs.edit()
             .putString("uat_cookie", uatCookie)
             .apply();
        authStage = AuthStage.ACQUIRE_SESSION;
        saveState();
    }

    public void setSessionAcquired(String sessionId) {
        prefs.edit()
             .putString("session_id", sessionId)
             .apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("AUTH_COMPLETE"));
        authStage = AuthStage.COMPLETE;
        saveState();
    }

    public boolean isAuthComplete() {
        return authStage.equals(AuthStage.COMPLETE);
    }

    public boolean isWaitingForCodeEntry() {
        return authStage.equals(AuthStage.CODE_ENTRY);
    }

    public boolean isWaitingForSession() {
        return authStage.equals(AuthStage.ACQUIRE_SESSION);
    }

    /**
     * Remove saved password.
     */
    public void clearPassword() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("password");
        editor.commit();
    }

    public void logout() {
        logout(true);
    }

    /**
     * Clears credentials and resets the stage before clearing cached data. The login screen opens
     * only if a main activity is registered; otherwise state is reset but no screen is shown.
     */
    public void logout(boolean removePassword) {
        if (removePassword) {
            clearPassword();
        }
        deleteAuthCookies();
        authStage = AuthStage.USER_PASS_ENTRY;
        saveState();
        FlexMlsApplication.getInstance().clearDataManager();
        startLoginActivity();
    }

    private void startLoginActivity() {
        Activity mainActivity = FlexMlsApplication.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.startActivity(new Intent(FlexMlsApplication.getInstance().getContext(), LoginActivity.class));
        }
    }

    public void deleteAuthCookies() {
        // This local editor shadows the prefs field. It writes empty strings rather than removing
        // keys, and it leaves uat_cookie and the password as they are.
        SharedPreferences.Editor prefs = this.prefs.edit();
        prefs.putString("ticket_cookie", "").putString("passport_cookie", "").putString("session_id", "");
        prefs.putString("session_json", "");
        prefs.putString("session_type", "");
        prefs.commit();
    }

    public void setAuthError(String message, String messageSecondary, int code) {
        // The new RuntimeException is only handed to the log, so the entry carries a stack trace
        // of the caller.
        Log.e(LOG_TAG, String.format("Authentication failure (%s) (%s)", message, messageSecondary), new RuntimeException());
        // Credentials are blanked before listeners hear of the failure through the broadcast.
        deleteAuthCookies();
        Intent intent = new Intent("AUTH_FAILURE");
        intent.putExtra("MESSAGE", message);
        intent.putExtra("MESSAGE_SECONDARY", messageSecondary);
        intent.putExtra("HTTP_STATUS_CODE", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        authStage = AuthStage.USER_PASS_ENTRY;
        saveState();
    }

    private void loadState() {
        // When nothing is saved, the stage defaults to USER_PASS_ENTRY.
        int authStage = prefs.getInt("auth_stage_int", AuthStage.USER_PASS_ENTRY.ordinal());
        this.authStage = AuthStage.values()[authStage];

        int dataStage = prefs.getInt("data_stage_int", DataStage.DATA_NONE.ordinal());
        // A saved value past the last constant falls back to DATA_NONE. With two constants, a
        // saved 1 gives 2 > 2, which is false, so it stays DATA_DOWNLOADED; a saved 2 gives 3 > 2
        // and is reset.
        if (dataStage + 1 > DataStage.values().length) {
            dataStage = DataStage.DATA_NONE.ordinal();
        }
        this.dataStage = DataStage.values()[dataStage];
    }

    private void saveState() {
        // Two separate synchronous commits; both stages are written on every change, even when
        // only one has moved.
        prefs.edit().putInt("data_stage_int", dataStage.ordinal()).commit();
        prefs.edit().putInt("auth_stage_int", authStage.ordinal()).commit();
    }

    public void setAuthStage(AuthStage authStage) {
        this.authStage = authStage;
        // Setting ACQUIRE_SESSION this way also blanks the stored ticket, passport and session
        // entries before the stage is saved.
        if (AuthStage.ACQUIRE_SESSION == authStage) {
            deleteAuthCookies();
        }
        saveState();
    }

    public AuthStage getAuthStage() {
        return authStage;
    }

    public DataStage getDataStage() {
        return dataStage;
    }
}
