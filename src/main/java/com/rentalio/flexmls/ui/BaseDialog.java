/*
 * Base for the app's dialogs: while started it listens on the default EventBus and dismisses
 * itself on a RELOGIN event, and its show helpers log instead of throwing when the fragment
 * manager can't take the dialog. Each show helper and setTargetFrag return the dialog for
 * chaining.
 */
package com.rentalio.flexmls.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseDialog extends DialogFragment {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseDialog.class);

    /**
     * Paired with the unregister in onStop, so events only reach a started dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusEvent busEvent) {
        switch(busEvent) {
            case RELOGIN: {
                dismiss();
                break;
            }
            default:{}
        }
    }

    public BaseDialog show(FragmentManager fragmentManager) {
        // A null or destroyed manager only logs a Flurry event, and the dialog is not shown.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            show(fragmentManager, null);
        }
        else {
            FlurryUtil.logEvent(FlurryEvent.DEAD_FRAGMENT_MANAGER, "Unable to show fragment.");
        }
        return this;
    }

    public BaseDialog showAllowingStateLoss(FragmentManager fragmentManager) {
        return showAllowingStateLoss(fragmentManager, null);
    }

    public BaseDialog showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            // Committing with state loss lets the dialog be added after the host saved its state;
            // any IllegalStateException still thrown is logged and swallowed.
            ft.commitAllowingStateLoss();
        }
        catch (IllegalStateException e) {
            Log.e(LOG_TAG, "Unable to show allowing state loss", e);
            FlurryUtil.logError(FlurryEvent.ILLEGAL_STATE, e);
        }
        return this;
    }

    public Bundle getArgs(Bundle savedInstanceState) {
        // On recreation the saved state is used instead of the original arguments.
        return savedInstanceState == null ? getArguments() : savedInstanceState;
    }

    public BaseDialog setTargetFrag(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        return this;
    }

    public void setTargetFragAndShow(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        // Shown through the target's own fragment manager, so a target without one ends in the
        // logged path of show.
        show(fragment.getFragmentManager());
    }

}
