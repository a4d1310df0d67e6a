/*
 * Shows a confirm dialog with a message and a caller-chosen OK label, and reports the choice to a
 * target fragment. newInstance stores both strings in the arguments and records the target and
 * request code. onCreateView reads them back, and onCreateDialog supplies the untitled themed
 * window that holds that view. Each button dismisses the dialog, then calls the target's
 * onActivityResult with the stored request code and 100 for OK or 101 for cancel.
 */
package com.rentalio.flexmls.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.R;

public class OkCancelDialogFragment extends DialogFragment {
	
	/**
	 * The text goes into the arguments bundle rather than fields, so the framework keeps it if it
	 * recreates the fragment.
	 */
	public static OkCancelDialogFragment newInstance(String message,
			String okButtonTitle, Fragment targetFragment, int requestCode) {
		Bundle args = new Bundle();
		args.putString("args_key_message", message);
		args.putString("args_key_title_ok", okButtonTitle);
		OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment();
		okCancelDialogFragment.setArguments(args);
		okCancelDialogFragment.setTargetFragment(targetFragment, requestCode);
		return okCancelDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ok_cancel_dialog, container);
		TextView messageTextView = (TextView)v.findViewById(R.id.message_text_view);
		String message = getArguments().getString("args_key_message");
		messageTextView.setText(message);
		TextView okButton = (TextView)v.findViewById(R.id.ok);
		String okButtonTitle = getArguments().getString("args_key_title_ok");
		okButton.setText(okButtonTitle);
		okButton.setOnClickListener( new View.OnClickListener() {
			@Override
            public void onClick( View v ) {
				dismiss();
				// The caller tells the choices apart by result code, 100 here and 101 for cancel;
				// the intent passed is null in both cases.
				getTargetFragment().onActivityResult(getTargetRequestCode(), 100, null);
            }
		});
		TextView cancelButton = (TextView)v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
            public void onClick( View v ) {
				dismiss();
				getTargetFragment().onActivityResult(getTargetRequestCode(), 101, null);
            }
		});
		return v;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_Flexmls_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
