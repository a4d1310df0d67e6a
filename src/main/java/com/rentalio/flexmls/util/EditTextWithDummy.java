/*
 * Text field that moves focus to a separate dummy view when the back key is released before the
 * input method sees it. setDummyView must be called before any back key press or
 * requestDummyViewFocus call, since both use the dummy view directly.
 */
package com.rentalio.flexmls.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dummyView.requestFocus();
			// Returning false leaves the event unconsumed, so the input method still receives the
			// back key after focus has moved.
			result = false;
		} else {
			result = super.onKeyPreIme(keyCode, event);
		}
		return result;
	}

	public void requestDummyViewFocus() {
		// Focus moves first, then GeneralUtil is asked to show the keyboard for the dummy view
		// with the forced flag.
		dummyView.requestFocus();
		GeneralUtil.showKeyboard(dummyView.getContext(), dummyView, InputMethodManager.SHOW_FORCED, false);
	}
}
