/*
 * Shows a full-screen search-tips overlay whose background is a spotlight drawable tinted with the
 * overlay colour, with tip text rendered from an HTML string resource. The "got it" view closes
 * the dialog. The checkbox view toggles itself and writes a boolean to the current user's shared
 * preferences.
 */
package com.rentalio.flexmls.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.ui.SpotlightFactory;
import com.rentalio.flexmls.util.GeneralUtil;

/**
 * Overlay showing search tips to the user.
 */
public class SearchOverlayDialog extends DialogFragment {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(SearchOverlayDialog.class);

    public static SearchOverlayDialog newInstance() {
        return new SearchOverlayDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent theme lets the spotlight background show over the screen beneath, and
        // the title bar is removed so the content fills the window.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The spotlight position and radius are measured from the top-left corner of the view.
        Drawable spotlight = SpotlightFactory.getInstance().createSpotlightBackground(getActivity(), SpotlightFactory.ReferenceCorner.TOP_LEFT,
                                                                                      new Point(55, 195), 35, getResources().getColor(R.color.blue_overlay));
        View v = inflater.inflate(R.layout.search_overlay, container);
        v.setBackground(spotlight);
        TextView tipText = (TextView) v.findViewById(R.id.tip_text);
        // Html.fromHtml lets the string resource carry inline formatting.
        tipText.setText(Html.fromHtml(getString(R.string.search_overlay_text)));
        TextView gotIt = (TextView) v.findViewById(R.id.got_it);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        CheckedTextView showAgainCheckBox = (CheckedTextView) v.findViewById(R.id.do_not_show_again);
        showAgainCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckedTextView does not change its checked state on click, so the listener
                // toggles it before reading isChecked.
                CheckedTextView checkedTextView = (CheckedTextView) v;
                checkedTextView.toggle();
                // apply() writes the preference asynchronously, so the click handler does not
                // block.
                GeneralUtil.getSharedPreferencesForUser().edit().putBoolean("prefs_key_search_help_overlay_do_not_show",
                                                                            !checkedTextView.isChecked()).apply();
            }
        });

        return v;
    }
}
