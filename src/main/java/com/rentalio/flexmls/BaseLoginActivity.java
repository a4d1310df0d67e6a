/*
 * Drives a login screen that moves among four modes (splash, username entry, username-and-password
 * entry and verification-code entry) and hands each login step to a bound SparkApiManagerService.
 * On resume the activity binds the service and registers a local broadcast receiver. Once the
 * service connects, continueLoginBasedOnCurrentState reads StartupHelper flags to pick the
 * starting mode, and later steps arrive as broadcast actions that LoginResultReceiver routes to
 * handler methods. Username and password are read from and written to obscured shared preferences,
 * and a stored password lets ENTER_USER_PASS try a silent login instead of showing the form. A
 * successful auth leads to either the subclass's postAuth or a maintenance download, and
 * DOWNLOAD_COMPLETE starts MainActivity and finishes this one.
 */
package com.rentalio.flexmls;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseApiUtil;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.navigation.Tab;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.service.SparkApiManagerService;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.ObscuredSharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This class is intended to be a complete activity in that you can simply extend this and
 * launch the custom subclass and any configuration done in the subclass onCreate method.
 * All you have to do is handle the abstract methods properly.
 */
public abstract class BaseLoginActivity extends FragmentActivity implements TextWatcher {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseLoginActivity.class);
    /**
     * Cap on silent logins made from the stored credentials. Once autoRetryCounter reaches it,
     * ENTER_USER_PASS shows the form, doLogin refuses to authorize, and handleAuthFailure forces
     * error dialogs on.
     */
    private static final int MAX_AUTO_RETRIES = 3;

    /**
     * Weak handle to the most recently created instance. It is set in onCreate and cleared in
     * onDestroy, so getInstance can return null once the activity is gone or collected.
     */
    private static WeakReference<BaseLoginActivity> instance;

    /**
     * Screen states that updateViewMode maps to view visibility; ENTER_USER_PASS may start a
     * silent login instead of showing anything.
     */
    protected enum LoginViewMode {
        SPLASH, ENTER_USERNAME, ENTER_USER_PASS, ENTER_CODE
    }

    /**
     * Created and registered in onResume and unregistered in onPause, so auth broadcasts are
     * handled only while the activity is resumed.
     */
    private LoginResultReceiver loginResultReceiver;
    /**
     * Current mode; updateViewMode(boolean) reuses it to change only the busy state.
     */
    private LoginViewMode viewMode;
    /**
     * Guard read by LoginClickListener. It is cleared on each accepted click and whenever
     * updateViewMode is called busy, so repeated taps start one authorize call until the screen is
     * marked idle again.
     */
    private boolean loginPossible = true;
    /**
     * Last busy flag; updateViewMode(LoginViewMode) carries it over when only the mode changes.
     */
    private boolean startupInProgress;
    /**
     * Starts true only when no password is stored (see onCreate). handleAuthFailure also forces it
     * true at the retry cap, and it decides whether a failure other than status 477 shows a
     * dialog.
     */
    private boolean displayErrorMessage;
    /**
     * Counts silent logins started from stored credentials. It is not reset anywhere in this
     * class, so the cap holds for the life of the activity.
     */
    private AtomicInteger autoRetryCounter = new AtomicInteger(0);

    // Components used in all versions
    private ViewGroup loginViewGroup;
    private ViewGroup usernameGroup;
    private ViewGroup verifyViewGroup;
    private ProgressBar progressBar; // loginViewGroup
    private ProgressBar standaloneProgressBar; // center of the screen
    private ImageView logo;

    // Components used for ENTER_USERNAME
    protected EditText usernameEditText;
    private Button nextButton;

    // Components used for ENTER_USER_PASS
    private EditText passwordEditText;
    private Button loginButton;

    // Components for ENTER_CODE
    private EditText verifyCodeEditText;
    private Button verifyCodeButton;
    private ProgressBar verifyCodeProgressBar;
    private TextView verifyCodeInstructions;
    /**
     * Delivery channel from the AUTH_VERIFICATION_CODE_REQUIRED broadcast. "app", "sms" and
     * "voice" pick the instruction text; any other value leaves the text as it was.
     */
    private String verificationType;
    /**
     * Destination inserted into the sms and voice instruction formats.
     */
    private String verificationDestinationNumber;

    /**
     * Assigned when the binding connects and used by every login step. It is null until
     * onServiceConnected runs, which is why the mode decision waits for that callback.
     */
    private SparkApiManagerService sparkApiManagerService;
    private SparkApiServiceConnection sparkApiServiceConnection;

    /**
     * Bind callback that stores the service and resumes the login flow. Its bound flag is also set
     * from bindService's return value in onResume, so onPause knows whether to unbind.
     */
    private class SparkApiServiceConnection implements ServiceConnection {

        private boolean bound;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SparkApiManagerService.SparkApiManagerBinder binder = (SparkApiManagerService.SparkApiManagerBinder) service;
            bound = true;
            sparkApiManagerService = binder.getService();
            // onResume binds again on each return to the activity, so every reconnect re-runs the
            // state check against StartupHelper.
            continueLoginBasedOnCurrentState();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; sparkApiManagerService keeps its old reference.
            bound = false;
        }

        public boolean isBound() {
            return bound;
        }
    }

    @Override
    public void onBackPressed() {
        // Besides closing this screen, also closes any main activity left behind and clears every
        // tab's fragment.
        super.onBackPressed();
        finishMainActivityIfPossible();
    }

    /**
     * Finishes the application's main activity when one is recorded and drops the fragment of
     * every tab from TabHolder; with no main activity it does nothing. Also called on entering
     * ENTER_USERNAME and on back press.
     */
    public static void finishMainActivityIfPossible() {
        BaseMainActivity mainActivity = FlexMlsApplication.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.finish();
            Tab[] tabs = TabHolder.instance().getTabs();
            for (Tab tab : tabs) {
                tab.clearFragment();
            }
        }
    }

    /**
     * Picks the next step from StartupHelper in priority order. Completed auth is handled first,
     * then a pending verification code, then a pending session, which asks the service to create
     * one and leaves the screen unchanged; otherwise the username form is shown.
     */
    protected void continueLoginBasedOnCurrentState() {
        if (StartupHelper.getInstance().isAuthComplete()) {
            handleAuthComplete();
        } else if (StartupHelper.getInstance().isWaitingForCodeEntry()) {
            updateViewMode(LoginViewMode.ENTER_CODE);
        } else if (StartupHelper.getInstance().isWaitingForSession()) {
            sparkApiManagerService.createSession();
        } else {
            updateViewMode(LoginViewMode.ENTER_USERNAME);
        }
    }

    /**
     * Keeps the current mode and changes only the busy state.
     */
    private void updateViewMode(boolean isBusy) {
        updateViewMode(viewMode, isBusy);
    }

    /**
     * Keeps the busy state and changes only the mode.
     */
    private void updateViewMode(LoginViewMode mode) {
        updateViewMode(mode, startupInProgress);
    }

    /**
     * This is used by the different auth scenarios to allow for user interaction. It should
     * be used rarely outside this class.
     *
     * @param mode               the new mode to go to
     * @param isBusy             whether the app is busy
     */
    protected void updateViewMode(LoginViewMode mode, boolean isBusy) {
        // Each call rewrites all three fields, so right after it loginPossible is the inverse of
        // the isBusy passed.
        viewMode = mode;
        startupInProgress = isBusy;
        loginPossible = !isBusy;

        if (LoginViewMode.ENTER_USERNAME == mode) {
            // Username entry hides the password, code and spinner views and closes any main
            // activity still open.
            finishMainActivityIfPossible();
            standaloneProgressBar.setVisibility(View.GONE);
            loginViewGroup.setVisibility(View.GONE);
            verifyViewGroup.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);

            usernameGroup.setVisibility(View.VISIBLE);
            usernameEditText.requestFocus();

        } else if (LoginViewMode.ENTER_USER_PASS == mode) {
            // Read before the branch because the silent-login path below needs the stored username
            // and password.
            SharedPreferences prefs = getSharedPreferences();
            // Shows the password form once the counter reaches MAX_AUTO_RETRIES or no password is
            // stored. Otherwise it counts an attempt and passes the stored credentials to doLogin
            // without changing any views.
            if (autoRetryCounter.get() >= MAX_AUTO_RETRIES || !hasPassword()) {
                usernameGroup.setVisibility(View.GONE);
                loginViewGroup.setVisibility(View.VISIBLE);

                // An empty password field gets focus and the soft keyboard; a filled one is left
                // alone.
                if (UiUtil.isEmpty(passwordEditText)) {
                    passwordEditText.setText("");
                    UiUtil.showKeyboard(this, passwordEditText, InputMethodManager.SHOW_IMPLICIT, true);
                }

                // While busy, the login button is blanked and disabled with the inline spinner
                // shown. When idle, the buttons use the same emptiness rule as onTextChanged.
                if (isBusy) {
                    loginButton.setEnabled(false);
                    loginButton.setText("");
                    nextButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    loginButton.setText(R.string.login);
                    loginButton.setEnabled(!UiUtil.isEmpty(usernameEditText) && !UiUtil.isEmpty(passwordEditText));
                    nextButton.setEnabled(!UiUtil.isEmpty(usernameEditText));
                }
            } else { // Auto login has not hit max attempts
                autoRetryCounter.incrementAndGet();
                // We won't be showing any elements in this case because we are simulating a fresh login
                doLogin(prefs.getString("username", ""), prefs.getString("password", ""));
            }
        } else if (LoginViewMode.SPLASH == mode) {
            // Splash hides the form and code groups and shows the logo with the centered spinner.
            loginViewGroup.setVisibility(View.GONE);
            verifyViewGroup.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            standaloneProgressBar.setVisibility(View.VISIBLE);

        } else if (LoginViewMode.ENTER_CODE == mode) {
            // Code entry hides the logo and the form and clears any earlier code before focusing
            // the field.
            standaloneProgressBar.setVisibility(View.GONE);
            loginViewGroup.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            verifyCodeProgressBar.setVisibility(View.GONE);
            verifyViewGroup.setVisibility(View.VISIBLE);

            verifyCodeEditText.setText("");
            verifyCodeEditText.requestFocus();
            UiUtil.showKeyboard(this, verifyCodeEditText, InputMethodManager.SHOW_IMPLICIT, true);

            verifyCodeButton.setText(getString(R.string.verify));
            if (isBusy) {
                verifyCodeButton.setEnabled(false);
                verifyCodeButton.setText("");
                verifyCodeProgressBar.setVisibility(View.VISIBLE);
            } else {
                verifyCodeButton.setEnabled(true);
                verifyCodeProgressBar.setVisibility(View.INVISIBLE);
                verifyCodeButton.setText(R.string.verify);
            }

            // Sms and voice insert the destination number into their format strings.
            if ("app".equals(verificationType)) {
                verifyCodeInstructions.setText(getString(R.string.verify_code_message_app));
            } else if ("sms".equals(verificationType)) {
                String formatString = getString(R.string.verify_code_message_sms);
                verifyCodeInstructions.setText(String.format(formatString, verificationDestinationNumber));
            } else if ("voice".equals(verificationType)) {
                String formatString = getString(R.string.verify_code_message_voice);
                verifyCodeInstructions.setText(String.format(formatString, verificationDestinationNumber));
            }
        }
    }

    /**
     * Marks the screen busy, then starts the full download only if the service is bound. It is
     * synchronized with fetchMetadataForMaintenance on this activity.
     */
    protected synchronized void fetchMetadata() {
        updateViewMode(true);
        if (sparkApiManagerService != null) {
            sparkApiManagerService.performDownloadTasks();
        }
    }

    /**
     * Without a network, shows a retry dialog instead of downloading. The dialog's button calls
     * this method again, so each Retry while offline shows the dialog anew.
     */
    private synchronized void fetchMetadataForMaintenance() {
        boolean connected = isConnected();
        if (!connected) {
            showRetryConnectionMessage();
        } else {
            updateViewMode(true);
            if (sparkApiManagerService != null) {
                sparkApiManagerService.performMaintenanceDownloadTasks();
            }
        }
    }

    /**
     * Counts as connected only when an active network exists and reports itself connected; no
     * active network means offline.
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        return connected;
    }

    private void showRetryConnectionMessage() {
        GenericDialog retryDialog =
                GenericDialog.newInstance(getResources().getString(R.string.error_title),
                                          getResources().getString(R.string.error_msg_network_connection));
        retryDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchMetadataForMaintenance();
            }
        });
        // Not cancelable, leaving Retry as the way out of the dialog.
        retryDialog.setCancelable(false);
        retryDialog.showAllowingStateLoss(getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with registration in onStart, so NETWORK_ERROR events reach onEvent only between
        // onStart and onStop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finds and wires all views once. The service binding and broadcast receiver come later in
        // onResume, and the handlers here call the service bound there.
        super.onCreate(savedInstanceState);

        instance = new WeakReference<>(this);

        // If there is no password, the user just logged out. Display error messages. Otherwise silent retry.
        displayErrorMessage = !hasPassword();
        setContentView(R.layout.login_activity);

        // Copyright text
        String copyrightYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String copyrightText = "Flexmls® Software Copyright © " + copyrightYear + " Example Co.\n All rights reserved.";
        TextView tv = (TextView) findViewById(R.id.copyright_text_view);
        tv.setText(copyrightText);

        // Keeps the screen on while this activity is shown, through login and the download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Elements used for ENTER_USERNAME
        usernameGroup = (ViewGroup) findViewById(R.id.username_group);
        usernameEditText = (EditText) findViewById(R.id.username_edit_text);
        nextButton = (Button) findViewById(R.id.next_button);
        // Next disables itself, asks the service for sign-on info for the trimmed username and
        // moves focus to the password field.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setEnabled(false);
                String username = UiUtil.trim(usernameEditText);
                sparkApiManagerService.getSsoInfo(username);
                passwordEditText.requestFocus();
            }
        });
        // Runs after nextButton is found because loadUsername sets that button's enabled state.
        loadUsername();

        // Elements used for ENTER_USER_PASS
        loginViewGroup = (ViewGroup) findViewById(R.id.login_view_group);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        // A stored password pre-fills the field before any text listener is attached.
        loadPassword();
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new LoginClickListener());
        // Listeners are added after loginButton is found and the saved texts are loaded, so
        // onTextChanged never runs against an unassigned button.
        usernameEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, or IME_NULL as sent for a hardware Enter, submits through the login button,
                // so the loginPossible guard still applies.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Elements shared between both modes
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        standaloneProgressBar = (ProgressBar) findViewById(R.id.standalone_progress_bar);

        // Various elements for user interaction with the two factor dance:
        verifyViewGroup = (ViewGroup) findViewById(R.id.verify_code_view_group);
        verifyCodeEditText = (EditText) findViewById(R.id.verify_code_edit_text);
        verifyCodeButton = (Button) findViewById(R.id.verify_code_button);
        verifyCodeProgressBar = (ProgressBar) findViewById(R.id.verify_code_progress_bar);
        verifyCodeInstructions = (TextView) findViewById(R.id.code_verification_instructions);
        // Final so the verify click handler can read its state.
        final CheckBox rememberDeviceCheckBox = (CheckBox) findViewById(R.id.remember_device_check_box);

        verifyCodeButton.setText(getString(R.string.verify));
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and shows the busy look directly. It then sends the typed
                // code with "yes" or "no" for remembering the device.
                UiUtil.showKeyboard(BaseLoginActivity.this, getCurrentFocus(), 0, false);
                verifyCodeButton.setEnabled(false);
                verifyCodeButton.setText("");
                verifyCodeProgressBar.setVisibility(View.VISIBLE);
                String rememberDevice = rememberDeviceCheckBox.isChecked() ? "yes" : "no";
                sparkApiManagerService.verifyCode(verifyCodeEditText.getText().toString(), rememberDevice);
            }
        });
        verifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go or Enter submits the code through the verify button's click handler.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.performClick();
                    return true;
                }
                return false;
            }
        });
        tv = (TextView) findViewById(R.id.verify_code_cancel_text_view);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to username entry and keeps the current busy flag.
                updateViewMode(LoginViewMode.ENTER_USERNAME);
            }
        });

        // Logo
        logo = (ImageView) findViewById(R.id.logo_image_view);

        // Privacy policy
        View privacyPolicyTextView = findViewById(R.id.privacy_policy_text_view);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyFragment privateDialog = new PrivacyFragment();
                privateDialog.show(getSupportFragmentManager());
            }
        });

        // Runs after all views are wired; it acts only below Lollipop.
        checkAndroidVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration and binding made in onResume. isBound skips unbinding when
        // bindService had returned false.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginResultReceiver);
        if (sparkApiServiceConnection.isBound()) {
            unbindService(sparkApiServiceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start service if needed and bind to it
        Intent mainService = new Intent(this, SparkApiManagerService.class);
        // A fresh connection object is made on each resume, and its bound flag starts from
        // bindService's result. BIND_AUTO_CREATE creates the service if it is not already running.
        sparkApiServiceConnection = new SparkApiServiceConnection();
        sparkApiServiceConnection.bound = bindService(mainService, sparkApiServiceConnection, Context.BIND_AUTO_CREATE);

        // Register for broadcasts for auth status
        IntentFilter filter = new IntentFilter();
        // Each action added here has a branch in LoginResultReceiver.onReceive.
        filter.addAction("FLEXMLS_AUTH");
        filter.addAction("IDP_AUTH");
        filter.addAction("IDP_TICKET");
        filter.addAction("AUTH_COMPLETE");
        filter.addAction("AUTH_FAILURE");
        filter.addAction("DOWNLOAD_COMPLETE");
        filter.addAction("MAINTENANCE_DOWNLOAD_FAILURE");
        filter.addAction("FULL_DOWNLOAD_FAILURE");
        filter.addAction("AUTH_VERIFICATION_CODE_REQUIRED");
        loginResultReceiver = new LoginResultReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(loginResultReceiver, filter);

        // Starts on splash; the real mode is chosen once onServiceConnected calls
        // continueLoginBasedOnCurrentState.
        updateViewMode(LoginViewMode.SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared handle so getInstance returns null after destruction.
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Only NETWORK_ERROR is handled. It shows an error dialog and drops the busy state in the
        // current mode so the user can act again.
        switch (event) {
            case NETWORK_ERROR:
                Log.d(LOG_TAG, "network error");
                BaseApiUtil.getInstance().showErrorDialog(this,
                                        getString(R.string.error_title),
                                        getString(R.string.error_msg_network_connection));
                updateViewMode(false);
                break;
        }
    }

    public static BaseLoginActivity getInstance() {
        // Null when no instance was created, after onDestroy, or once the activity has been
        // garbage-collected.
        return instance == null ? null : instance.get();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // no-op
    }

    /**
     * Method provided by the TextWatcher interface to respond to text changes in the username
     * and password fields by enabling the login button if they are both filled in.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        loginButton.setEnabled(!UiUtil.isEmpty(usernameEditText) && !UiUtil.isEmpty(passwordEditText));
        // Next needs only a non-empty username.
        nextButton.setEnabled(!UiUtil.isEmpty(usernameEditText));
    }

    /**
     * Taps are ignored while loginPossible is false. An accepted click sets the busy look itself
     * rather than calling updateViewMode.
     */
    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (loginPossible) {
                UiUtil.showKeyboard(BaseLoginActivity.this, getCurrentFocus(), 0, false);
                loginPossible = false;
                loginButton.setText("");
                loginButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Goes through directLogin, which skips the retry cap that doLogin applies to
                // silent attempts.
                directLogin(UiUtil.trim(usernameEditText), UiUtil.trim(passwordEditText));
            }
        }
    }

    /**
     * Silent-login path used from ENTER_USER_PASS; it returns without authorizing once the counter
     * is at the cap.
     */
    private void doLogin(String username, String password) {
        // Quit right away if we hit the max
        if (autoRetryCounter.get() >= MAX_AUTO_RETRIES) {
            return;
        }

        sparkApiManagerService.authorize(username, password);
    }

    private void directLogin(String username, String password) {
        sparkApiManagerService.authorize(username, password);
    }

    /**
     * Reaching the password mode may become a silent login when a password is stored and the
     * counter is below the cap.
     */
    private void handleFlexmlsAuth() {
        updateViewMode(LoginViewMode.ENTER_USER_PASS);
    }

    /**
     * Opens a LoginFragment with the trimmed username and the URI carried by the IDP_AUTH
     * broadcast.
     */
    private void startIdpAuth(String uriString) {
        LoginFragment loginFragment = LoginFragment.newInstance("Login", UiUtil.trim(usernameEditText), uriString);
        loginFragment.show(getSupportFragmentManager());
    }

    private void handleIdpTicket(String ticket) {
        // The ticket is stored in StartupHelper before the session request is made.
        StartupHelper.getInstance().setIdpTicket(ticket);
        sparkApiManagerService.createSession();
    }

    /**
     * Invalid users go back to username entry. Valid ones get their credentials saved, then either
     * postAuth (when there is no user session or downloads are incomplete) or a maintenance
     * download (when both are present). MAINTENANCE_DOWNLOAD_FAILURE also lands here and repeats
     * the same choice.
     */
    private void handleAuthComplete() {
        if (isValidUser()) {
            updateViewMode(LoginViewMode.SPLASH);
            ApiUtil.getInstance().setAuthRecoveryInProgress(false);
            saveUsername();
            // Credentials are stored only after a valid auth; a stored password is what enables
            // silent login and quiet failures on the next launch.
            savePassword();
            FlurryUtil.logEvent(FlurryEvent.LOGIN, UiUtil.trim(usernameEditText));
            // If we don't have a session or metadata is not complete, had to have failed on a download task
            if (FlexMlsApplication.getInstance().getDataManager().getUserSession() == null ||
                    !StartupHelper.getInstance().isDownloadComplete()) {
                postAuth();
            } else { // If we have both, perform maintenance
                fetchMetadataForMaintenance();
            }
        } else {
            updateViewMode(LoginViewMode.ENTER_USERNAME);
        }
    }

    private void saveUsername() {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // Saved trimmed, matching what the login click sends.
        editor.putString("username", UiUtil.trim(usernameEditText));

        editor.apply();
    }

    private void loadUsername() {
        SharedPreferences preferences = getSharedPreferences();
        usernameEditText.setText(preferences.getString("username", ""));
        // Sets Next's state here because the field is filled before the TextWatcher is attached.
        nextButton.setEnabled(!UiUtil.isEmpty(usernameEditText));
    }

    private void savePassword() {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // An empty field leaves any previously saved password in place.
        if (!UiUtil.isEmpty(passwordEditText)) {
            editor.putString("password", UiUtil.trim(passwordEditText));
        }

        editor.apply();
    }

    private void loadPassword() {
        SharedPreferences preferences = getSharedPreferences();
        passwordEditText.setText(preferences.getString("password", ""));
    }

    /**
     * Each call wraps the app-wide private FlexMlsPreferences file in a new
     * ObscuredSharedPreferences. The "username" and "password" keys are shared by every load, save
     * and hasPassword call.
     */
    private SharedPreferences getSharedPreferences() {
        Context context = FlexMlsApplication.getInstance().getContext();
        SharedPreferences sharedPref =
                context.getSharedPreferences("FlexMlsPreferences", Context.MODE_PRIVATE);
        return new ObscuredSharedPreferences(context, sharedPref);
    }

    /**
     * Method called by the event receiver for when the metadata has been downloaded without error
     */
    private void handleDownloadComplete() {
        // Launch main activity
        Intent intent = new Intent(FlexMlsApplication.getInstance().getContext(), MainActivity.class);
        startActivity(intent);
        // Ensure they can't get to this page with the back button
        finish();
    }

    private void handleFullDownloadFailure() {
        // Deletes auth cookies and returns to an idle username entry, so the next attempt starts a
        // fresh login.
        StartupHelper.getInstance().deleteAuthCookies();
        updateViewMode(LoginViewMode.ENTER_USERNAME, false);
    }

    /**
     * Method called by the event receiver for when there is a problem auth'ing
     */
    private void handleAuthFailure(Intent intent) {
        // Missing extras default to status 0 and an empty message, which selects the generic
        // failure text when a dialog is shown.
        int httpStatusCode = intent.hasExtra("HTTP_STATUS_CODE")
                ? intent.getIntExtra("HTTP_STATUS_CODE", 0) : 0;
        String message = intent.hasExtra("MESSAGE") ?
                intent.getStringExtra("MESSAGE") : "";

        // Drops the busy state in the current mode before any dialog is shown.
        updateViewMode(false);

        // If we have hit the max retries, display error message
        if (autoRetryCounter.get() >= MAX_AUTO_RETRIES) {
            displayErrorMessage = true;
            Log.w(LOG_TAG, "Hit max retry attempts");
        }

        // Status 477 shows the update-app dialog even when displayErrorMessage is false. Other
        // failures show a dialog only when displayErrorMessage is set, using the server message if
        // it is non-empty.
        if (httpStatusCode == 477) {
            ApiUtil.getInstance().showErrorDialog(this,
                                   getString(R.string.error_title),
                                   getString(R.string.error_msg_update_app));
        } else if (displayErrorMessage) {
            if (message.length() > 0) {
                ApiUtil.getInstance().showErrorDialog(this,
                                        getString(R.string.auth_failure_title),
                                        message);
            } else {
                ApiUtil.getInstance().showErrorDialog(this,
                                        getString(R.string.auth_failure_title),
                                        getString(R.string.bootstrap_failure_message));
            }
        }

        // The password field is emptied on every failure, and the screen returns to idle username
        // entry.
        passwordEditText.setText(null);
        updateViewMode(LoginViewMode.ENTER_USERNAME, false);
    }

    private void checkAndroidVersion() {
        // Below Lollipop, shows a notice whose OK dismisses it, opens a web address in a viewer
        // and finishes this activity.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            final GenericDialog dlg = GenericDialog.newInstance(getString(R.string.notice), getString(R.string.old_android_version, "https://m.listings.example"),
                    1);
            dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dlg.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.listings.example"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            dlg.show(getSupportFragmentManager(), "fragment_tag_generic_error_dialog");
        }
    }

    /**
     * Shows a dialog telling the user to get the other app, logging out either way.
     */
    protected void showWrongAppMessage() {
        // Not cancelable. Cancel logs out; Get app opens a web address and logs out, but if
        // starting that activity throws, a toast is shown and no logout happens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(getString(R.string.wrong_app_text)));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                StartupHelper.getInstance().logout();
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.get_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                               Uri.parse(String.format("https://%s", "mymobile.listings.example")));
                    startActivity(intent);
                    dialog.cancel();
                    StartupHelper.getInstance().logout();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                                   getString(R.string.common_google_play_services_unknown_issue),
                                   Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Once shown, the positive button is made focusable and takes focus.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setFocusable(true);
                button.setFocusableInTouchMode(true);
                button.requestFocus();
            }
        });
        alertDialog.show();
    }

    private boolean hasPassword() {
        SharedPreferences prefs = getSharedPreferences();
        // A stored empty string counts as no password, the same as a missing key.
        return !"".equals(prefs.getString("password", ""));
    }

    /**
     * All subclasses should implement this method. It is called if a user has
     * already been authenticated.
     */
    protected abstract void postAuth();

    /**
     * All subclasses should implement this method. A check is performed to
     * determine if the user is valid for the current mode. The method should
     * return true if valid, otherwise false if invalid.
     * @return  user valid
     */
    protected abstract boolean isValidUser();

    /**
     * Routes each auth-flow broadcast to its handler. An intent without an action is ignored, and
     * unlisted actions fall through with no effect.
     */
    private class LoginResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("AUTH_VERIFICATION_CODE_REQUIRED")) {
                // Type and destination are saved before the mode switch because updateViewMode
                // reads them to build the instructions.
                verificationType = intent.getStringExtra("verification_code_type");
                verificationDestinationNumber = intent.getStringExtra("verification_code_destination_number");
                updateViewMode(LoginViewMode.ENTER_CODE);
            } else if (action.equals("FLEXMLS_AUTH")) {
                handleFlexmlsAuth();
            } else if (action.equals("IDP_AUTH")) {
                startIdpAuth(intent.getStringExtra("args_key_uri_string"));
            } else if (action.equals("IDP_TICKET")) {
                handleIdpTicket(intent.getStringExtra("ticket"));
            } else if (action.equals("AUTH_COMPLETE")) {
                handleAuthComplete();
            } else if (action.equals("AUTH_FAILURE")) {
                handleAuthFailure(intent);
            } else if (action.equals("DOWNLOAD_COMPLETE")) {
                handleDownloadComplete();
            } else if (action.equals("FULL_DOWNLOAD_FAILURE")) {
                handleFullDownloadFailure();
            } else if (action.equals("MAINTENANCE_DOWNLOAD_FAILURE")) {
                // We should be able to retry
                handleAuthComplete();
            }
        }
    }
}
