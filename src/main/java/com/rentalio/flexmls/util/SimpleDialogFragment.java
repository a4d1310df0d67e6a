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
	
	/**
	 * A copy that the framework recreates (after a rotation) has no dialog set, so it closes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mDialog == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return mDialog;
	}
}
