/*
 * Full-screen dialog that shows the privacy policy layout, with a toolbar whose title comes from a
 * string resource and whose navigation button closes it.
 */
package com.rentalio.flexmls;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.ui.FullScreenDialog;

public class PrivacyFragment extends FullScreenDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout, not the view returned by the superclass, becomes this dialog's
        // content.
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        initToolbar(rootView);
        return rootView;
    }

    private void initToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.privacy_policy);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
