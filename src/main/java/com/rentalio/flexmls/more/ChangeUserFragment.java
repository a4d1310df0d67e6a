package com.rentalio.flexmls.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.LoginActivity;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen dialog that switches the pseudo login to another user name. On success it discards
 * the current session and restarts at the login screen.
 */
public class ChangeUserFragment extends FullScreenDialog {
    private static final String PROGRESS_BAR_DIALOG_TAG = "ChangeUserFragmentProgressBar";

    private EditText editText;
    private TextView link;

    public static ChangeUserFragment newInstance() {
        return new ChangeUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.change_user_fragment, null);
        initToolbar(view);
        TextView pseudoCredentials = (TextView)view.findViewById(R.id.pseudo_credentials);
        SystemInfo systemInfo = FlexMlsApplication.getInstance().getDataManager().getSystemInfo();
        pseudoCredentials.setText(String.format(getString(R.string.pseudo_as), systemInfo.getPseudo().getName()));
        TextView currentCredentials = (TextView)view.findViewById(R.id.current_credentials);
        currentCredentials.setText(systemInfo.getName());
        editText = (EditText)view.findViewById(R.id.username_edit_text);
        // Re-validating when focus is lost keeps the link colour in step with whether a name has
        // been entered.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key takes the same path as tapping the link. Returning false lets the
                // editor still run its default Done handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (validateInput()) {
                        //trigger performClick() for link view
                        link.performClick();
                    }
                }
                return false;
            }
        });

        link = (TextView)view.findViewById(R.id.change_user);
        link.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With empty input the link stays grey and no request is sent.
                        if (!validateInput()) {
                            return;
                        }
                        // The progress dialog is shown under a fixed tag, so both callbacks below
                        // can hide it by that tag.
                        ProgressBarDialog.display(getFragmentManager(), PROGRESS_BAR_DIALOG_TAG);
                        SparkRequest<Map<String, Object>> sparkRequest = new SparkRequest<>();

                        HashMap<String, Object> params = new HashMap<>();
                        // The name is trimmed before it is sent, under the key "LoginName".
                        params.put("LoginName", UiUtil.trim(editText));
                        sparkRequest.setData(params);

                        CallExecutor.getInstance().executeCall(
                                new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance().getEmissaryApiService().changePseudo(sparkRequest)) {
                                    @Override
                                    protected void doHandleResult(SparkResponse response) {
                                        // The order matters. Progress is hidden and the dialog
                                        // dismissed first. Pending calls are then cancelled,
                                        // cookies and cached data cleared, and login is started
                                        // afresh.
                                        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_BAR_DIALOG_TAG);
                                        dismiss();
                                        CallExecutor.getInstance().cancelCalls();
                                        StartupHelper.getInstance().deleteAuthCookies();
                                        FlexMlsApplication.getInstance().clearDataManager();
                                        LoginActivity.finishMainActivityIfPossible();
                                        Context context = FlexMlsApplication.getInstance().getContext();
                                        Intent startupIntent = new Intent(FlexMlsApplication.getInstance().getContext(), LoginActivity.class);
                                        // The start uses the application context, not an activity,
                                        // so NEW_TASK is needed to launch from it.
                                        startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(startupIntent);
                                    }

                                    @Override
                                    protected void callFailed(Throwable e) {
                                        // A transport failure hides the progress dialog and shows
                                        // the pseudo error dialog.
                                        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_BAR_DIALOG_TAG);
                                        showError();
                                    }

                                    @Override
                                    protected void apiFailure(ApiError apiError) {
                                        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_BAR_DIALOG_TAG);
                                        showError();
                                    }

                                    private void showError() {
                                        ApiUtil.getInstance().showErrorDialog(getActivity(), R.string.error_title, R.string.pseudo_error);
                                    }
                                }
                        );
                    }
                }
        );
        return view;
    }

    /**
     * Returns true only when the field is non-empty. It also colours the link: grey when empty,
     * blue when ready.
     */
    private boolean validateInput() {
        if (UiUtil.isEmpty(editText)) {
            link.setTextColor(getResources().getColor(R.color.gray96));
            return false;
        }
        link.setTextColor(getResources().getColor(R.color.blue));
        return true;
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation icon closes the dialog without sending anything.
                        dismiss();
                    }
                }
        );
        toolbar.setTitle(getString(R.string.change_user));
    }
}
