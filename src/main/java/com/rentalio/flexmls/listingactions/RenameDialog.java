/*
 * Renames a saved search through a dialog with a name field prefilled with the current name. Save
 * sends an update request built from the field's text; success and failure both close the dialog
 * and show a toast. On success the new name is also returned to the target fragment and a rename
 * broadcast is sent. The search id and name live in fragment arguments and saved state, so they
 * survive recreation.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FragmentResultListener;

import java.util.Map;

public class RenameDialog extends BaseDialog {

    private EditText editText;
    private String savedSearchId;
    private String savedSearchName;
    private TextView saveTextView;

    /**
     * The id picks the search to update; the name only prefills the field.
     */
    public static RenameDialog newInstance(String searchId, String searchName) {
        RenameDialog dialog = new RenameDialog();

        Bundle args = new Bundle();
        args.putString("saved_search_id", searchId);
        args.putString("saved_search_name", searchName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both fields stay null, and the update is sent without a search id.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            savedSearchId = args.getString("saved_search_id");
            savedSearchName = args.getString("saved_search_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the same keys lets onCreate restore the id and name after recreation.
        outState.putString("saved_search_id", savedSearchId);
        outState.putString("saved_search_name", savedSearchName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_save_with_name, null);

        editText = (EditText) contentView.findViewById(R.id.name_edit_text);
        editText.setText(savedSearchName);
        // Puts the cursor after the prefilled name, so typing continues the current text.
        editText.setSelection(editText.length());
        // The watcher is attached after setText, so the prefilled text does not trigger it and
        // Save keeps its layout state until the first edit.
        addTextListener(editText);

        saveTextView = (TextView) contentView.findViewById(R.id.save);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClicked();
            }
        });

        TextView cancelTextView = (TextView) contentView.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.setTitle(getString(R.string.rename));
        dialog.setContentView(contentView);
        return dialog;
    }

    private void addTextListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables Save, so a blank name cannot be sent while the watcher
                // is active.
                if (s.length() > 0) {
                    // Enable save button since text exists
                    saveTextView.setEnabled(true);
                } else {
                    saveTextView.setEnabled(false);
                }
            }
        });
    }

    private void saveClicked() {
        // The request carries only the new name, read from the field when Save is tapped.
        SparkRequest request
                = SavedSearchRequest.create(editText.getText().toString());

        // The search id goes into the call itself; the result callbacks only choose between the
        // success and failure paths.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Object>>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().updateSearch(request, savedSearchId)) {
            @Override
            protected void doHandleResult(SparkResponse<Map<String, Object>> result) {
                success();
            }

            @Override
            protected void callFailed(Throwable error) {
                failure();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every close path runs through here, including success and failure. A reply that comes
        // after Cancel finds the dialog closed already.
        if (getActivity() == null) return;
        // The keyboard call needs the activity, which the check above has just confirmed.
        UiUtil.showKeyboard(getActivity(), editText, 0, false);
        super.dismiss();
    }

    private void success() {
        // The dialog closes before the toast and callback; editText still holds its view, so the
        // name can be read afterwards.
        dismiss();

        UiUtil.showToast(R.string.search_rename_success);

        // Update the fragment
        Intent intent = new Intent();
        // The new name is returned under "args_key_name" for the target fragment.
        intent.putExtra("args_key_name", editText.getText().toString());

        Fragment targetFragment = getTargetFragment();
        // As in the other dialogs, the target request code must be a RequestCode ordinal or the
        // lookup throws.
        if (targetFragment instanceof FragmentResultListener) {
            ((FragmentResultListener) targetFragment).onFragmentResult(
                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                    FragmentResultListener.ResultCode.SUCCESS,
                    intent
            );
        }
        // An open My searches list under the results reloads with the new name.
        LocalBroadcastManager.getInstance(FlexMlsApplication.getInstance()).sendBroadcast(new Intent(Constant.ACTION_RENAME_SUCCESS));
    }

    private void failure() {
        // On failure the dialog closes with a toast, and the target fragment gets no result.
        dismiss();

        UiUtil.showToast(R.string.search_rename_fail);
    }
}
