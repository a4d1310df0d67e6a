/*
 * BaseDialog that, in onCreate, drops the title bar and applies Theme_Flexmls before its dialog is
 * built.
 */
package com.rentalio.flexmls.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentalio.flexmls.R;

public class FullScreenDialog extends BaseDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Flexmls);
    }

}
