package com.rentalio.flexmls.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.rentalio.flexmls.R;

/**
 * Blocking spinner in a transparent dialog with no title, shown and hidden by tag.
 */
public class ProgressBarDialog extends DialogFragment {

    /**
     * Adds the dialog under tag unless one is already there. Nothing happens with a null or
     * destroyed manager. State loss is allowed, since the dialog holds no state.
     */
    public static void display(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null || fragmentManager.isDestroyed()
                || fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        fragmentManager.beginTransaction().add(new ProgressBarDialog(), tag).commitAllowingStateLoss();
    }

    /**
     * Dismisses the dialog shown under tag, if there is one.
     */
    public static void hide(final FragmentManager fragmentManager, final String tag) {
        if (fragmentManager == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment instanceof ProgressBarDialog) {
                    ((ProgressBarDialog) fragment).dismissAllowingStateLoss();
                }
            }
        };
        if (fragmentManager.findFragmentByTag(tag) != null) {
            dismiss.run();
        } else {
            // An add that display() committed but the manager hasn't run yet is invisible to the
            // lookup. It runs before this posted one, which then finds and dismisses the dialog.
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.progress_bar_dialog, null));
        return dialog;
    }
}
