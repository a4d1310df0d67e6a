/*
 * Provides a progress overlay as a DialogFragment. onCreateDialog inflates the progress_bar_dialog
 * layout into a Dialog that has no title and uses the transparent theme.
 */
package com.rentalio.flexmls.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;

public class ProgressBarDialog extends DialogFragment {
    private View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Takes the application's main activity as the context instead of this fragment's host
        // activity.
        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        rootView = activity.getLayoutInflater().inflate(R.layout.progress_bar_dialog, null);

        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        return dialog;
    }
}
