/*
 * EditText that moves focus to an optional dummy view when Back is released, before the input
 * method handles the key.
 */
package com.rentalio.flexmls.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rentalio.flexmls.util.GeneralUtil;

public class EditTextWithDummy extends EditText {

    public static final String LOG_TAG = GeneralUtil.logTagForClass(EditTextWithDummy.class);

    private View dummyView;

    public EditTextWithDummy(Context context) {
        super(context);
    }

    public EditTextWithDummy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDummyView(View dummyView) {
        this.dummyView = dummyView;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(dummyView != null) {
                dummyView.requestFocus();
                // Returning false leaves the key unconsumed, so the input method still receives
                // Back after focus moves.
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Needs setDummyView with a non-null view first, since dummyView is used here without a check.
     */
    public void requestDummyViewFocus() {
        dummyView.requestFocus();
        UiUtil.showKeyboard(dummyView.getContext(), dummyView, InputMethodManager.HIDE_NOT_ALWAYS, false);
    }
}
