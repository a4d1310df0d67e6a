/*
 * Shows a four-step help tour over the results screen in a transparent dialog with no title.
 * onCreateView builds every step's text and spotlight background up front, shows the first step,
 * and wires the "got it" button and the "do not show again" checkbox. Each press of "got it" calls
 * gotItPressed, which swaps in the next step's background and text until the last step, then
 * dismisses. The fields carry the later steps' text and backgrounds, the views and the current
 * step from onCreateView to gotItPressed, so onCreateView must run first. The checkbox stores its
 * inverted state under a preference key used only by this tour.
 */
package com.rentalio.flexmls.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
 * Fragment which shows "results" help overlay.
 */
public class ResultsOverlayDialog extends DialogFragment {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(ResultsOverlayDialog.class);

    /**
     * The root view gets a new spotlight background at each step.
     */
    private View rootView;

    /**
     * The text of this view is replaced at each step.
     */
    private TextView tipTextView;

    /**
     * The texts for steps two to four are kept so gotItPressed can show them later.
     */
    private Spanned drawOnMapText;
    private Spanned filterText;
    private Spanned myLocationText;

    /**
     * The backgrounds for steps two to four are built once and kept so gotItPressed can swap them
     * in later.
     */
    private Drawable filterBackground;
    private Drawable drawOnMapBackground;
    private Drawable myLocationBackground;

    /**
     * The tour shows the steps in the order declared here.
     */
    private enum HelpStep {
        TEMPLATE,
        FILTER,
        DRAW_ON_MAP,
        MY_LOCATION
    }

    /**
     * This holds the step currently shown, and gotItPressed reads it to choose the next one.
     */
    private HelpStep helpStep;

    /**
     * The fragment takes no arguments, so it needs no Bundle.
     */
    public static ResultsOverlayDialog newInstance() {
        return new ResultsOverlayDialog();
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
        // Each time the view is built, the tour starts again at the first step.
        helpStep = HelpStep.TEMPLATE;
        // The first step's text is kept in a local, because it is shown only once, right here.
        Spanned systemMergeText = Html.fromHtml(getString(R.string.results_overlay_template_text));
        filterText = Html.fromHtml(getString(R.string.results_overlay_filter_text));
        drawOnMapText = Html.fromHtml(getString(R.string.results_overlay_draw_on_map_text));
        myLocationText = Html.fromHtml(getString(R.string.results_overlay_my_location_text));

        // The results_overlay layout must provide tip_text, got_it and do_not_show_again.
        rootView = inflater.inflate(R.layout.results_overlay, container);

        tipTextView = (TextView)rootView.findViewById(R.id.tip_text);
        tipTextView.setText(systemMergeText);

        rootView.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotItPressed();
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

                // do not show again only impacts this "results" tip.
                GeneralUtil.getSharedPreferencesForUser().edit().
                        putBoolean("prefs_key_results_help_overlay_show",
                                !checkBox.isChecked()).
                        apply();

            }
        });

        // The first step's spotlight is measured from the top-left corner, and every step uses the
        // same radius and overlay color.
        Drawable mainBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.TOP_LEFT,
                        new
                                Point(180, 30),
                        30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));
        // The filter step's spotlight is measured from the top-right corner.
        filterBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.TOP_RIGHT,
                        new
                                Point(35, 90),
                        30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));
        // The last two steps are both measured from the bottom-left corner and differ only in
        // their spotlight position.
        drawOnMapBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.BOTTOM_LEFT,
                        new
                                Point(40, 128), 30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));
        myLocationBackground = SpotlightFactory.getInstance().
                createSpotlightBackground
                        (getActivity(),
                                SpotlightFactory.ReferenceCorner.BOTTOM_LEFT, new Point(40, 60), 30,
                                getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));

       // The first step's spotlight is applied together with the first step's text set above.
       rootView.setBackground(mainBackground);

        return rootView;
    }

    /**
     * Advances the tour by one step per press: TEMPLATE goes to FILTER, then DRAW_ON_MAP, then
     * MY_LOCATION. The first three presses swap the background and text, and the fourth press
     * dismisses the dialog.
     */
    private void gotItPressed() {

        switch (helpStep) {
            case TEMPLATE:
                rootView.setBackground(filterBackground);
                tipTextView.setText(filterText);
                helpStep = HelpStep.FILTER;
                break;
            case FILTER:
                rootView.setBackground(drawOnMapBackground);
                tipTextView.setText(drawOnMapText);
                helpStep = HelpStep.DRAW_ON_MAP;
                break;
            case DRAW_ON_MAP:
                rootView.setBackground(myLocationBackground);
                tipTextView.setText(myLocationText);
                helpStep = HelpStep.MY_LOCATION;
                break;
            case MY_LOCATION:
            default:
                // Graceful exit for the tip overlay
                dismiss();
                break;
        }
    }
}
