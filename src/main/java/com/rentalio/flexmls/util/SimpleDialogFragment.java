package com.rentalio.flexmls.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Call setDialog before showing, because onCreateDialog returns mDialog as set.
 */
public class SimpleDialogFragment extends DialogFragment {
	
	private Dialog mDialog = null;
	
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return mDialog;
	}
}
