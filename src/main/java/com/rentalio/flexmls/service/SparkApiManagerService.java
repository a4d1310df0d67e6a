/*
 * Android bound service whose methods drive sign-in and data download, reporting each outcome to
 * the StartupHelper singleton instead of returning values. Sign-in runs as chained asynchronous
 * calls through CallExecutor. authorize posts the username and password, then either fetches the
 * second-factor code type or creates a session directly; verifyCode finishes the second factor and
 * then creates a session. performDownloadTasks and performMaintenanceDownloadTasks start the full
 * or incremental download chains, each skipped while its own chain is already started, and clients
 * reach the instance through SparkApiManagerBinder.
 */
package com.rentalio.flexmls.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.AuthInfo;
import com.rentalio.flexmls.api.AuthResult;
import com.rentalio.flexmls.api.AuthResultSecondFactorCodeType;
import com.rentalio.flexmls.api.AuthResultSecondFactorComplete;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SessionId;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SsoInfo;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonObject;

public class SparkApiManagerService extends Service {
    private static final String LOG_TAG = "SparkApiManagerService";

    /**
     * Created in onCreate and returned for every bind, so all clients share this one service
     * instance.
     */
    private SparkApiManagerBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new SparkApiManagerBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Get the SSO info
     */
    public void getSsoInfo(String username) {
        // The SSO lookup goes through the two-factor auth service, and only the first result is
        // passed on to StartupHelper.
        CallExecutor.getInstance().executeCall(
                new BaseCallback<SparkResponse<SsoInfo>>(FlexMlsServiceFactory
                        .instance().getFlexMlsTwoFactorAuthService().getSsoInfo(username)) {
                    @Override
                    protected void doHandleResult(SparkResponse<SsoInfo> result) {
                        SsoInfo ssoInfo =  result.getResponseData().getResults().get(0);
                        StartupHelper.getInstance().setSsoInfo(ssoInfo);
                    }

                    @Override
                    protected void apiFailure(ApiError apiError) {
                        // Keeps the base class handling, then reports a fixed invalid-username
                        // message together with the API's message and HTTP status.
                        super.apiFailure(apiError);
                        StartupHelper.getInstance().setAuthError("Invalid username, please try again.",
                                apiError.getMessage(), apiError.getHttpStatusCode());
                    }
                });
    }

    /**
     * Does the necessary calls to authorize the user with the
     * platform given the user's entered username and password.
     * <p/>
     * The two-factor functionality is included as part of this method.
     */
    public void authorize(String username, String password) {
        // A leftover agent or consumer cookie triggers a logout request first; without such a
        // cookie logoutSession returns at once.
        logoutSession(); // Logout in case something was not cleaned up before
        final AuthInfo authInfo = new AuthInfo();
        authInfo.setUsername(username);
        authInfo.setPassword(password);
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AuthResult>>(FlexMlsServiceFactory.instance().getFlexMlsTwoFactorAuthService().login(authInfo.getUsername(), authInfo.getPassword())) {
            @Override
            protected void doHandleResult(SparkResponse<AuthResult> result) {
                AuthResult authResult = result.getResponseData().getResults().get(0);
                String error = authResult.getError();
                // A null or empty error string counts as success; any text means the credentials
                // were rejected.
                boolean success = error == null || error.length() == 0;
                if (success) {
                    // Two-factor accounts stop here until verifyCode is called. The boolean passed
                    // to setUserPassComplete tells StartupHelper which of the two paths was taken.
                    if (authResult.isTwoFactorRequired()) {
                        StartupHelper.getInstance().setUserPassComplete(authResult, true);
                        getTwoFactorType(authInfo);
                    } else {
                        StartupHelper.getInstance().setUserPassComplete(authResult, false);
                        createSession(authInfo);
                    }
                } else {
                    // User/pass are incorrect
                    authFailure(FlexMlsApplication.getInstance().getContext().getString(R.string.auth_failure_invalid_user_pass), "", authInfo);
                }
            }
        });
    }

    /**
     * Asks how the second-factor code is delivered and passes the method and number to
     * StartupHelper; a failed call is reported with its message as details.
     */
    private void getTwoFactorType(final AuthInfo authInfo) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AuthResultSecondFactorCodeType>>(FlexMlsServiceFactory.instance().getFlexMlsTwoFactorAuthService().codeType()) {
            @Override
            protected void callFailed(Throwable t) {
                authFailure(FlexMlsApplication.getInstance().getContext().getString(R.string.auth_failure_two_factor_type), t.getMessage(), authInfo);
            }

            @Override
            protected void doHandleResult(SparkResponse<AuthResultSecondFactorCodeType> result) {
                AuthResultSecondFactorCodeType authResultTwoFactor = result.getResponseData().getResults().get(0);
                StartupHelper.getInstance().setCodeRequired(authResultTwoFactor.getCodeMethod(), authResultTwoFactor.getNumber());
            }
        });
    }

    /**
     * Variant without an HTTP status; it reports 0 in its place.
     */
    private void authFailure(String message, String details, AuthInfo authInfo) {
        FlurryUtil.authenticationFailure(message, details, authInfo);
        StartupHelper.getInstance().setAuthError(message, details, 0);
    }

    private void authFailure(String message, String details, int status, AuthInfo authInfo) {
        FlurryUtil.authenticationFailure(message, details, authInfo);
        StartupHelper.getInstance().setAuthError(message, details, status);
    }

    /**
     * Second step of two-factor sign-in. A false success flag and a failed call both report the
     * same two-factor-code message, and only the failure case carries the call's message as
     * details.
     */
    public void verifyCode(String method, String code) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AuthResultSecondFactorComplete>>(FlexMlsServiceFactory.instance().getFlexMlsTwoFactorAuthService().loginSecondFactor(method, code)) {
            @Override
            protected void callFailed(Throwable t) {
                authFailure(FlexMlsApplication.getInstance().getContext().getString(R.string.auth_failure_two_factor_code), t.getMessage(), null);
            }

            @Override
            protected void doHandleResult(SparkResponse<AuthResultSecondFactorComplete> result) {
                if (result.getResponseData().getSuccess()) {
                    // The UAT cookie from the first result goes to StartupHelper before the
                    // session is created.
                    StartupHelper.getInstance().setCodeEntryComplete(result.getResponseData().getResults().get(0).getUatCookie());
                    createSession();
                } else {
                    Context context = FlexMlsApplication.getInstance().getContext();
                    authFailure(context.getString(R.string.auth_failure_two_factor_code), "", null);
                }
            }
        });
    }

    /**
     * Session creation without credentials, as used after two-factor verification; any failure is
     * then logged to analytics with a null AuthInfo.
     */
    public void createSession() {
        createSession(null);
    }

    /**
     * authInfo is used only for failure reporting; the session request itself sends no
     * credentials.
     */
    public void createSession(final AuthInfo authInfo) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SessionId>>(FlexMlsServiceFactory.instance().getEmissaryApiService().session()) {
            @Override
            protected void doHandleResult(SparkResponse<SessionId> result) {
                if (result.getResponseData().getSuccess()) {
                    SessionId sessionId = result.getResponseData().getResults().get(0);
                    StartupHelper.getInstance().setSessionAcquired(sessionId.getSessionId());
                } else {
                    authFailure(FlexMlsApplication.getInstance().getContext().getString(R.string.auth_failure_session_expired), "", authInfo);
                }
            }

            @Override
            protected void apiFailure(ApiError apiError) {
                // API errors keep their HTTP status by going through the four-argument
                // authFailure.
                authFailure(FlexMlsApplication.getInstance().getContext().getString(R.string.auth_failure_session_expired), apiError.getMessage(), apiError.getHttpStatusCode(), authInfo);
            }
        });
    }

    /**
     * Logs off from the platform if a session cookie is present.
     */
    private void logoutSession() {
        // Both cookie checks must fail to skip the call; one present cookie is enough to send a
        // logout.
        if ((!GeneralUtil.hasAgentTicketCookie() && !GeneralUtil.hasConsumerPassportCookie())) {
            // Nothing to log out of without a session cookie
            return;
        }
        // The reply is ignored and a failure is only logged, so a failed logout never produces an
        // auth error.
        CallExecutor.getInstance().executeCall(new BaseCallback<JsonObject>(FlexMlsServiceFactory.instance().getEmissaryApiService().logoutSession()) {
            @Override
            protected void doHandleResult(JsonObject result) {
            }
            @Override
            protected void callFailed(Throwable t) {
                    Log.e(LOG_TAG, "Failed to inform servers of logout");
            }
        });
    }

    ////////////////////////
    ////////////////////////
    /// Download Methods ///
    ////////////////////////
    ////////////////////////

    /**
     * Performs required server fetching tasks.
     */
    public void performDownloadTasks() {
        // Starts the full download chain and its analytics timer only when no DownloadTask has
        // started.
        if (!DownloadTask.hasStarted()) {
            FlurryUtil.startTimedEvent(FlurryEvent.DATA_UPDATE_FULL);
            DownloadTask.GET_SESSION_INFO.start(this);
        }
    }

    /**
     * Performs maintenance fetching tasks after clearing refetchable data.
     */
    public void performMaintenanceDownloadTasks() {
        if (!MaintenanceDownloadTask.hasStarted()) {
            // Refetchable data is cleared before GET_SESSION_INFO starts the maintenance chain,
            // and only when no maintenance task has started.
            FlexMlsApplication.getInstance().getDataManager().clearRefetchableData();
            MaintenanceDownloadTask.GET_SESSION_INFO.start();
        }
    }

    /**
     * Handed out by onBind; getService gives bound clients direct access to this instance's
     * methods.
     */
    public class SparkApiManagerBinder extends Binder {
        public SparkApiManagerService getService() {
            return SparkApiManagerService.this;
        }
    }
}
