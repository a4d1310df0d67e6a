/*
 * Shows a one-step help overlay in a transparent dialog with no title. onCreateView builds the
 * spotlight background, fills in the tip text from an HTML string resource, and wires two
 * controls. The "got it" button dismisses the dialog straight away. The "do not show again"
 * checkbox saves its inverted state in the user's shared preferences under a key used only by this
 * overlay. No state is kept beyond the dialog's views.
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
 * Fragment which shows "news feed" help overlay.
 */
public class NewsFeedOverlayDialog extends DialogFragment {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(NewsFeedOverlayDialog.class);

    /**
     * The fragment takes no arguments, so it needs no Bundle.
     */
    public static NewsFeedOverlayDialog newInstance() {
        return new NewsFeedOverlayDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Transparent dialog without a title.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
        // The title feature has to be requested before the dialog sets its content view. The
        // fragment framework does that later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This spotlight is measured from the top-right corner, unlike the top-left spotlights of
        // the other overlays.
        Drawable listBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.TOP_RIGHT,
                        new Point(25, 310),
                        30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));

        // The newsfeed_overlay layout must provide tip_text, got_it and do_not_show_again.
        View rootView = inflater.inflate(R.layout.newsfeed_overlay, container);
        rootView.setBackground(listBackground);

        TextView textView = (TextView)rootView.findViewById(R.id.tip_text);
        // The string resource holds HTML, which is turned into styled text before it is shown.
        textView.setText(Html.fromHtml(getString(R.string.newsfeed_overlay_list_text)));

        // There is only one step, so the first press closes the overlay.
        rootView.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Graceful exit for the tip overlay
                dismiss();
            }
        });

        CheckedTextView checkBox = (CheckedTextView)rootView.findViewById(R.id.do_not_show_again);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update the interactive view...
                CheckedTextView checkBox = ((CheckedTextView)view);
                // The box is toggled first, so the value saved next is the new state. Checked
                // saves false ("do not show") and unchecked saves true.
                checkBox.toggle();

                // do not show again only impacts this "news feed" tip.
                GeneralUtil.getSharedPreferencesForUser().edit().
                        putBoolean("prefs_key_newsfeed_help_overlay_show",
                                !checkBox.isChecked()).apply();

            }
        });

        return rootView;
    }
}
