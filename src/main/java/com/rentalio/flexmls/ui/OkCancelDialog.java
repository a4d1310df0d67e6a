/*
 * Builds an untitled dialog with a message, an OK button labelled by the caller and a Cancel
 * button. Either button dismisses the dialog and reports OK or CANCEL to the target fragment.
 */
package com.rentalio.flexmls.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.FragmentResultListener;

/**
 * Shows a message with an OK button, whose label is passed in, and a Cancel button. The choice
 * goes back as OK or CANCEL to a target fragment that implements FragmentResultListener.
 */
public class OkCancelDialog extends BaseDialog {

    /**
     * The message and OK label travel in the arguments Bundle, so they are still there when the
     * fragment is recreated.
     */
    public static OkCancelDialog newInstance(String message, String okButtonTitle) {
        Bundle args = new Bundle();
        args.putString("args_key_message", message);
        args.putString("args_key_title_ok", okButtonTitle);
        OkCancelDialog fragment = new OkCancelDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Flexmls_Dialog);
        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getActivity().getLayoutInflater().inflate(R.layout.ok_cancel_dialog, null);
        ((TextView) v.findViewById(R.id.message_text_view)).setText(getArguments().getString("args_key_message"));
        TextView okButton = (TextView) v.findViewById(R.id.ok);
        okButton.setText(getArguments().getString("args_key_title_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(FragmentResultListener.ResultCode.OK);
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(FragmentResultListener.ResultCode.CANCEL);
            }
        });
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * The dialog is dismissed before the target is told.
     */
    private void done(FragmentResultListener.ResultCode resultCode) {
        // Dismissing first means the target never sees this dialog still showing when it handles
        // the result.
        dismiss();
        // The target request code is used as an index into RequestCode.values(), so
        // setTargetFragment must be given a RequestCode ordinal; any other number throws
        // ArrayIndexOutOfBoundsException.
        Fragment frag = getTargetFragment();
        // A target that is missing or not a FragmentResultListener gets no result; the dialog is
        // only dismissed.
        if (frag instanceof FragmentResultListener) {
            ((FragmentResultListener) frag).onFragmentResult(
                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()], resultCode, null);
        }
    }
}
