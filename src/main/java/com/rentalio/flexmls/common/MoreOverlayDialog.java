/*
 * Shows a two-step help overlay in a transparent dialog with no title. onCreateView builds the
 * text and spotlight background for both steps up front, shows the first step, and wires the "got
 * it" button and the "do not show again" checkbox. gotItPressed moves from the messages step to
 * the notifications step by swapping the background and text, then dismisses on the next press.
 * The instance fields exist so that gotItPressed can reach what onCreateView built, which means
 * onCreateView must run first. The checkbox stores its inverted state in the user's shared
 * preferences under a key used only by this overlay.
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
 * Fragment which shows "More" help overlay.
 */
public class MoreOverlayDialog extends DialogFragment {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(MoreOverlayDialog.class);
    /**
     * The root view, tip text view and second-step background and text are set in onCreateView and
     * read later by gotItPressed.
     */
    private View rootView;
    private TextView tipTextView;
    private Drawable notificationsBackground;
    private Spanned notificationsText;

    /**
     * The steps run in the order declared here.
     */
    private enum HelpStep {
        MESSAGES,
        NOTIFICATIONS
    }

    private HelpStep helpStep;

    /**
     * The fragment takes no arguments, so it needs no Bundle.
     */
    public static MoreOverlayDialog newInstance() {
        return new MoreOverlayDialog();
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
        helpStep = HelpStep.MESSAGES;
        // The first step's text is kept in a local, because it is shown only once, right here.
        Spanned messagesText = Html.fromHtml(getString(R.string.more_overlay_messages_text));
        notificationsText = Html.fromHtml(getString(R.string.more_overlay_notification_text));
        // The overlay reuses the results_overlay layout. It must provide tip_text, got_it and
        // do_not_show_again.
        rootView = inflater.inflate(R.layout.results_overlay, container);

        this.tipTextView = (TextView) rootView.findViewById(R.id.tip_text);
        tipTextView.setText(messagesText);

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

                // do not show again only impacts this "more" tip.
                GeneralUtil.getSharedPreferencesForUser().edit().
                    putBoolean("prefs_key_more_help_overlay_show",
                            !checkBox.isChecked()).apply();

            }
        });

        // Both spotlight backgrounds are measured from the top-left corner with the same radius
        // and color. Only the spotlight position differs between the two steps.
        Drawable messagesBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.TOP_LEFT,
                        new Point(30, 230),
                        30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));
        notificationsBackground = SpotlightFactory.getInstance().
                createSpotlightBackground(
                        getActivity(),
                        SpotlightFactory.ReferenceCorner.TOP_LEFT,
                        new Point(30, 295),
                        30,
                        getResources().getColor(com.rentalio.flexmls.R.color.blue_overlay));

        // The first step's spotlight is applied together with the first step's text.
        rootView.setBackground(messagesBackground);

        return rootView;
    }

    /**
     * Advances the tour by one step per press. The first press shows the notifications spotlight
     * and text, and the second press, or any other step, dismisses the dialog.
     */
    private void gotItPressed() {

        switch (helpStep) {
            case MESSAGES:
                rootView.setBackground(notificationsBackground);
                tipTextView.setText(notificationsText);
                helpStep = HelpStep.NOTIFICATIONS;
                break;
            case NOTIFICATIONS:
            default:
                // Graceful exit for the tip overlay
                dismiss();
                break;
        }
    }
}
