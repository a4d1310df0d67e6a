/*
 * Lets the user rename a saved search. The dialog opens with the current name in an edit field and
 * disables Save whenever an edit leaves the field empty. On Save it sends an update request with
 * the new name and the search id. The reply goes to success, which closes the dialog, shows a
 * toast and broadcasts RENAME_SUCCESS locally with the name. A failed reply goes to failure, which
 * closes it and shows an error toast. dismiss is overridden so each close also hides the keyboard.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.UiUtils;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class supports rename saved search dialog.
 */
public class RenameDialogFragment extends DialogFragment {

  private String savedSearchId;
  private String savedSearchName;

  /**
   * Kept as fields so the text watcher, the overridden dismiss and the reply handlers can reach
   * them after onCreateDialog returns.
   */
  private TextView saveTextView;

  private EditText editText;

  public static RenameDialogFragment newInstance(String savedSearchId, String savedSearchName) {
    RenameDialogFragment dFrag = new RenameDialogFragment();
    Bundle args = new Bundle();
    args.putString("saved_search_id", savedSearchId);
    args.putString("saved_search_name", savedSearchName);
    dFrag.setArguments(args);
    return dFrag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    savedSearchId = getArguments().getString("saved_search_id");
    savedSearchName = getArguments().getString("saved_search_name");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = FlexMlsApplication.getInstance().getMainActivity();

    LayoutInflater inflater = activity.getLayoutInflater();
    View rootView = inflater.inflate(R.layout.save_with_name_dialog, null);

    editText = (EditText) rootView.findViewById(R.id.name_edit_text);
    editText.setText(savedSearchName);
    // Places the cursor after the existing name.
    editText.setSelection(editText.length());
    // The watcher is added after setText, so the initial name does not fire it and Save starts in
    // whatever state the layout gives it.
    addTextListener(editText);

    saveTextView = (TextView) rootView.findViewById(R.id.save);
    saveTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveClicked();
      }
    });

    TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
    dialog.setTitle(getString(R.string.rename));
    dialog.setContentView(rootView);

    return dialog;
  }

  private void addTextListener (EditText editText) {
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any non-empty text enables Save, including text made only of spaces.
        if (s.length() > 0)
          saveTextView.setEnabled(true);
        else
          saveTextView.setEnabled(false);
      }
    });
  }

  private void saveClicked() {
    // The name is read from the field when Save is clicked; the search id comes from the
    // arguments.
    SparkRequest<SavedSearchRequest> updateSearchRequest = SavedSearchRequest.create(editText.getText().toString());

    // Both outcomes of the service call are routed into this fragment's own success and failure
    // methods.
    FlexMlsServiceFactory.instance().getEmissaryApiService().updateSearch(updateSearchRequest, savedSearchId, new Callback<SparkResponse<Map<String, Object>>>() {
      @Override
      public void success(SparkResponse<Map<String, Object>> mapSparkResponse, Response response) {
        RenameDialogFragment.this.success();
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        RenameDialogFragment.this.failure(retrofitError);
      }
    });
  }

  @Override
  public void dismiss() {
    // A reply that comes after Cancel finds the dialog closed already.
    if (getActivity() == null) return;
    // Hide the keyboard.
    GeneralUtil.showKeyboard(getActivity(), editText, 0, false);
    super.dismiss();
  }

  private void success() {
    // The dialog closes first; the field object is still reachable afterwards, so the broadcast
    // below reads the name from it.
    dismiss();

    // Display the toast.
    UiUtils.showToast(R.string.search_rename_success);

    // Broadcast the new name.
    Intent intent = new Intent("RENAME_SUCCESS");
    // Receivers registered for RENAME_SUCCESS find the new name under the args_key_name extra.
    intent.putExtra("args_key_name", editText.getText().toString());
    LocalBroadcastManager.getInstance(FlexMlsApplication.getInstance()).sendBroadcast(intent);

  }

  private void failure(RetrofitError retrofitError) {
    dismiss();
    // Display the toast.
    UiUtils.showToast(R.string.search_rename_fail);
  }
}
