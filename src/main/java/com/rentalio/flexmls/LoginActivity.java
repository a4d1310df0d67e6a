/*
 * Login screen for agent accounts that, once the base class has authenticated, sends the user
 * either into the native app or into a hybrid web view. postAuth picks the route from the
 * native-mode flag in DataManager: native goes to fetchMetadata, hybrid goes to checkPseudo.
 * checkPseudo stores the SystemInfo it fetches, and loadHybrid then starts the web activity and
 * finishes this one. isValidUser turns away consumer sessions with a dialog that ends in logout.
 * Five quick taps on the logo open the hidden SettingsFragment.
 */
package com.rentalio.flexmls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Portal;
import com.rentalio.flexmls.api.Preference;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

public class LoginActivity extends BaseLoginActivity {

    private static final String WEB_URI = "http://m.agent-portal.example";
    private static final String LOG_TAG = GeneralUtil.logTagForClass(LoginActivity.class);

    // view
    private View logo;

    // vars for settings
    private int count = 0;
    /**
     * Epoch millis of the first tap in the current logo-tap window, where 0 means no window is
     * open; count holds the taps made within that window.
     */
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById only finds the logo once a content view is set, so this has to run after
        // super.onCreate.
        initSettings();
    }

    @Override
    protected boolean isValidUser() {
        // The consumer cookie is checked first, so a consumer session is rejected even if an agent
        // ticket cookie is also present.
        if (GeneralUtil.hasConsumerPassportCookie()) {
            showWrongAppMessage();
            return false;
        }

        // Otherwise the user counts as valid only when an agent ticket cookie exists.
        return GeneralUtil.hasAgentTicketCookie();
    }

    @Override
    protected void showWrongAppMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(getString(R.string.wrong_app_text)));
        // The dialog cannot be cancelled, so the user must choose a button, and either choice
        // leads to logout.
        builder.setCancelable(false);

        builder.setNegativeButton(getResources().getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        StartupHelper.getInstance().logout();
                    }
                });

        builder.setPositiveButton(getResources().getText(R.string.get_app),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
                        BaseCallback<SparkResponse<Portal>> callback = new BaseCallback<SparkResponse<Portal>>(
                                service.getPortal()) {

                            @Override
                            protected void doHandleResult(final SparkResponse<Portal> result) {
                                String portal = result.getResponseData().getResults().get(0).getName();
                                String url = String.format("https://%s/%s", "mymobile.agent-portal.example", portal);

                                try {
                                    // If no activity can handle the view intent, startActivity
                                    // throws and the catch shows a toast, so cleanup is skipped
                                    // and the dialog stays open.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    cleanup();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.common_google_play_services_unknown_issue), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void callFailed(final Throwable error) {
                                super.callFailed(error);
                                // A failed portal lookup also closes the dialog and logs out, the
                                // same as a successful launch.
                                cleanup();
                            }

                            private void cleanup() {
                                dialog.cancel();
                                StartupHelper.getInstance().logout();
                            }
                        };

                        // CallExecutor runs the portal request, and its result or failure comes
                        // back through doHandleResult or callFailed above.
                        CallExecutor.getInstance().executeCall(callback);

                    }
                }
        );

        final AlertDialog alertDialog = builder.create();

        // The dialog buttons only exist once the dialog is shown, so focus is moved to the
        // positive button in the show listener rather than before show().
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusableInTouchMode(true);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            }
        });

        alertDialog.show();
    }

    private void initSettings() {
        logo = findViewById(R.id.logo_image_view);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window starts at the first tap and is never extended. For example, taps at
                // 0, 1000, 1500, 2000 and 2500 ms count 1 to 5 and open settings, while a tap 3001
                // ms after the first restarts at count 1.
                long curTime = System.currentTimeMillis();
                if (startTime == 0
                        || curTime - startTime > 3000) {
                    startTime = curTime;
                    count = 1;
                    return;
                }

                count++;
                if (count == 5) {
                    // Resetting both values makes the next gesture start a fresh window.
                    count = 0;
                    startTime = 0;
                    SettingsFragment settingsFragment = new SettingsFragment();
                    settingsFragment.show(getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    protected void postAuth() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();

        // The native-mode flag is written by SettingsFragment.save. When it is false, the hybrid
        // route starts with the system-info call.
        if (dataManager.getNativeMode()) {
            fetchMetadata();
        } else {
            checkPseudo();
        }
    }

    private void fetchHybridPref() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // Reads the "android_hybrid" preference and stores its value in DataManager before
        // deciding the route.
        BaseCallback<SparkResponse<Preference>> callback =
                new BaseCallback<SparkResponse<Preference>>(service.getPreference("android_hybrid")) {
                    @Override
                    protected void doHandleResult(SparkResponse<Preference> result) {
                        final Preference preference = result.getResponseData().getResults().get(0);
                        dataManager.setHybridPreference(preference.getValue());
                        checkHybridPreference();
                    }

                    @Override
                    protected void callFailed(Throwable error) {
                        super.callFailed(error);
                        // On failure the route is still decided, using whatever hybrid preference
                        // DataManager already holds.
                        checkHybridPreference();
                    }
                };

        CallExecutor.getInstance().executeCall(callback);
    }

    private void checkHybridPreference() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        // If the stored hybrid preference is on, the hybrid route is taken; otherwise the
        // agent-level "android_hybrid_mode" preference decides.
        if (dataManager.getHybridPreference()) {
            checkPseudo();
        } else {
            fetchAgentHybridPref();
        }
    }

    private void fetchAgentHybridPref() {
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        BaseCallback<SparkResponse<Preference>> callback =
                new BaseCallback<SparkResponse<Preference>>(service.getPreference("android_hybrid_mode")) {
                    @Override
                    protected void doHandleResult(SparkResponse<Preference> result) {
                        final Preference preference = result.getResponseData().getResults().get(0);
                        final String value = preference.getValue();

                        // Only the exact value "Y" selects hybrid. Any other value, null included,
                        // falls through to native metadata.
                        if ("Y".equals(value)) {
                            checkPseudo();
                        } else {
                            fetchMetadata();
                        }
                    }

                    @Override
                    protected void callFailed(Throwable error) {
                        super.callFailed(error);
                        // If the agent preference cannot be read, the code falls back to the
                        // native route.
                        fetchMetadata();
                    }
                };

        CallExecutor.getInstance().executeCall(callback);
    }

    private void checkPseudo() {
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        BaseCallback<SparkResponse<SystemInfo>> callback =
                new BaseCallback<SparkResponse<SystemInfo>>(service.getSystemInfo()) {

            @Override
            protected void doHandleResult(final SparkResponse<SystemInfo> result) {
                SystemInfo systemInfo = result.getResponseData().getResults().get(0);
                // The first SystemInfo result is kept in DataManager, where loadHybrid reads it
                // for logging and MainActivity reads it for crash tags.
                FlexMlsApplication.getInstance().getDataManager().setSystemInfo(systemInfo);

                loadHybrid();
            }

            @Override
            protected void callFailed(Throwable error) {
                FlurryUtil.logEvent(FlurryEvent.API_ERROR, "getSystemInfo failed.");
                super.callFailed(error);
                // Without system info the hybrid route cannot continue, so the session is logged
                // out and the base class decides what the login screen does next.
                StartupHelper.getInstance().logout(false);
                continueLoginBasedOnCurrentState();
            }
        };

        CallExecutor.getInstance().executeCall(callback);
    }

    private void loadHybrid() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        SystemInfo systemInfo = dataManager.getSystemInfo();
        String userName = UiUtil.trim(usernameEditText);
        // The analytics string is "user, id, mlsId" when system info is stored, for example
        // "agent1, 42, 7", and just the trimmed user name otherwise.
        String params = systemInfo != null
                ? String.format("%s, %s, %s", userName, systemInfo.getId(), systemInfo.getMlsId())
                : userName;
        FlurryUtil.logEvent(FlurryEvent.HYBRID_LOGIN, params);

        Bundle bundle = new Bundle();
        // Passes the session cookie string, the user-agent header and the mobile web URL index
        // chosen in SettingsFragment, so the hybrid activity can reuse the session on the selected
        // environment.
        bundle.putString("key.flexmls.com", GeneralUtil.generateCookieString());
        bundle.putString("key.user_agent", GeneralUtil.getUserAgentHeaderString());
        bundle.putInt("key.mobile_web_url", dataManager.getMobileWebUrlIndex());

        Intent intent = new Intent(FlexMlsApplication.getInstance().getContext(), io.gonative.android.MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // The login screen is finished so that Back from the hybrid activity does not return to
        // it.
        finish();
    }
}
