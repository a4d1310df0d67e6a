/*
 * Shows a dialog fragment with a title, an optional padded message view and up to three buttons,
 * and reports which button was pressed to its target fragment. newInstance puts the title and
 * message into the arguments and onCreate reads them back, while the chained setters store style,
 * theme and button label ids in fields that onCreateDialog reads, so the setters must be called
 * before the dialog is shown. onSaveInstanceState writes every field to a bundle, and
 * onCreateDialog reads them all back when that bundle is present, so a recreated dialog keeps its
 * settings. Each button dismisses the dialog and then passes a result code to the target fragment
 * if it implements FragmentResultListener.
 */
package com.rentalio.flexmls.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.google.common.base.Strings;

public class SimpleDialog extends BaseDialog
{
    /**
     * Keys for the saved-state bundle; title and message use the literal keys "title" and
     * "message", the same keys the arguments bundle uses.
     */
    private static final String ARG_KEY_STYLE = "style";
    private static final String ARG_KEY_THEME = "theme";
    private static final String ARG_KEY_POSITIVE_TITLE = "positive_title";
    private static final String ARG_KEY_NEGATIVE_TITLE = "negative_title";
    private static final String ARG_KEY_NEUTRAL_TITLE = "neutral_title";
    private static final String ARG_KEY_AUTO_LINK_MASK = "auto_link_mask";

    /**
     * Set from the arguments in onCreate, then replaced by the saved-state values in
     * onCreateDialog when a saved bundle exists.
     */
    private String title;
    private String message;
    private int style;
    private int theme;
    /**
     * Button labels are string resource ids; 0, the default, leaves the button out, because
     * onCreateDialog adds a button only for values above 0.
     */
    private int positiveTitle;
    private int negativeTitle;
    private int neutralTitle;
    /**
     * Any value above 0 turns on phone-number linking in the message view.
     */
    private int autoLinkMask;

    /**
     * Create an instance of the dialog
     * @param title title of the dialog
     * @param message message body of the dialog
     * @return the instance
     */
    public static SimpleDialog newInstance(String title, String message)
    {
        // Only title and message travel in the arguments; style, theme and buttons must be set
        // through the chained setters.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        SimpleDialog fragment = new SimpleDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleDialog()
    {
        this.style = 0;
        this.theme = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the dialog is built with the constructor instead of newInstance,
        // and title and message then stay null.
        Bundle args = getArguments();
        if (args != null)
        {
            this.title = args.getString("title");
            this.message = args.getString("message");
        }
        // The retained instance survives an activity configuration change, so fields set through
        // the setters are kept even though they are not in the arguments.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt(ARG_KEY_STYLE, style);
        bundle.putInt(ARG_KEY_THEME, theme);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt(ARG_KEY_POSITIVE_TITLE, positiveTitle);
        bundle.putInt(ARG_KEY_NEGATIVE_TITLE, negativeTitle);
        bundle.putInt(ARG_KEY_NEUTRAL_TITLE, neutralTitle);
        bundle.putInt(ARG_KEY_AUTO_LINK_MASK, autoLinkMask);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A saved bundle overrides every field, including the title and message that onCreate took
        // from the arguments.
        if (savedInstanceState != null)
        {
            style = savedInstanceState.getInt(ARG_KEY_STYLE);
            theme = savedInstanceState.getInt(ARG_KEY_THEME);
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveTitle = savedInstanceState.getInt(ARG_KEY_POSITIVE_TITLE);
            negativeTitle = savedInstanceState.getInt(ARG_KEY_NEGATIVE_TITLE);
            neutralTitle = savedInstanceState.getInt(ARG_KEY_NEUTRAL_TITLE);
            autoLinkMask = savedInstanceState.getInt(ARG_KEY_AUTO_LINK_MASK);
        }
        // Applies the stored style and theme through the two-argument setStyle before the builder
        // creates the dialog.
        setStyle(style, theme);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setTitle(title);
        // With a null or empty message, no custom view is set and the dialog shows only its title
        // and buttons.
        if (!Strings.isNullOrEmpty(message))
        {
            SpannableString spannableString = new SpannableString(message);

            TextView textView = new TextView(getActivity());
            textView.setText(spannableString);

            int[] attrs = { android.R.attr.dialogPreferredPadding };
            TypedArray a = getContext().obtainStyledAttributes(attrs);
            // Takes the larger of the theme padding and the app's standard padding; if the theme
            // lacks the attribute, getDimensionPixelSize returns the -1 default and the standard
            // padding wins.
            int padding = Math.max(a.getDimensionPixelSize(0, -1),
                    getResources().getDimensionPixelSize(R.dimen.standard_padding));
            a.recycle();
            textView.setPadding(padding, padding, padding, padding);
            // The dimension resource is already in pixels, so the size is applied with
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
            if (autoLinkMask > 0)
            {
                textView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            builder.setView(textView);
        }
        // Captured as finals so the button listeners below can use them after this method returns.
        final Fragment frag = getTargetFragment();
        // The target request code is used as an index into RequestCode.values(); with no target
        // set it is 0 and picks the first constant, and a code outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        final FragmentResultListener.RequestCode requestCode = FragmentResultListener.RequestCode.values()[getTargetRequestCode()];
        if (positiveTitle > 0)
        {
            builder.setPositiveButton(positiveTitle,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The dialog is dismissed first, then the target gets OK with null
                            // data; nothing is sent if the target is null or is not a
                            // FragmentResultListener.
                            SimpleDialog.this.dismiss();
                            if (frag instanceof FragmentResultListener)
                            {
                                ((FragmentResultListener)frag).onFragmentResult(requestCode, FragmentResultListener.ResultCode.OK, null);
                            }
                        }
                    });
        }
        if (negativeTitle > 0)
        {
            builder.setNegativeButton(negativeTitle,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Same order as the positive button, but it reports NO.
                            SimpleDialog.this.dismiss();
                            if (frag instanceof FragmentResultListener)
                            {
                                ((FragmentResultListener)frag).onFragmentResult(requestCode, FragmentResultListener.ResultCode.NO, null);
                            }
                        }
                    });
        }
        if (neutralTitle > 0)
        {
            builder.setNeutralButton(neutralTitle,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Same order again, reporting CANCEL.
                            SimpleDialog.this.dismiss();
                            if (frag instanceof FragmentResultListener)
                            {
                                ((FragmentResultListener)frag).onFragmentResult(requestCode, FragmentResultListener.ResultCode.CANCEL, null);
                            }
                        }
                    });
        }
        Dialog dialog = builder.create();
        // Tapping outside cancels the dialog without running any of the button handlers above.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    /**
     * Sets one of the {@link #STYLE_NORMAL}, {@link #STYLE_NO_TITLE},
     * {@link #STYLE_NO_FRAME}, or {@link #STYLE_NO_INPUT} options.
     */
    public SimpleDialog setStyle(int style)
    {
        // Returns this for chaining; the value takes effect only when onCreateDialog next runs.
        this.style = style;
        return this;
    }

    /**
     * Set the theme of the dialog
     */
    public SimpleDialog setTheme(int theme)
    {
        this.theme = theme;
        return this;
    }

    /**
     * Takes a string resource id for the label; passing 0 leaves the button out.
     */
    public SimpleDialog setPositiveButton(int title)
    {
        this.positiveTitle = title;
        return this;
    }

    public SimpleDialog setNegativeButton(int title)
    {
        this.negativeTitle = title;
        return this;
    }

    public SimpleDialog setNeutralButton(int title)
    {
        this.neutralTitle = title;
        return this;
    }
}
