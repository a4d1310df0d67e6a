package com.rentalio.flexmls.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.google.common.base.Strings;

/**
 * Alert dialog fragment with a title, an optional message or item list, and buttons that call the
 * listeners given to them. Without a positive button or items it offers an OK button that only
 * closes it. However it closes, a target FragmentResultListener is told CANCEL. The listeners are
 * not saved, so callers dismiss a restored instance.
 */
public class GenericDialog extends BaseDialog {

    private int positiveTitle;
    private int negativeTitle;
    private int itemsArray;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener itemsListener;

    public static GenericDialog newInstance(String title, String message) {
        return newInstance(title, message, 0);
    }

    /**
     * autoLinkMask takes Linkify flags for the message, 0 for no links.
     */
    public static GenericDialog newInstance(String title, String message, int autoLinkMask) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("auto_link_mask", autoLinkMask);
        GenericDialog fragment = new GenericDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public GenericDialog setPositiveButton(int title, DialogInterface.OnClickListener listener) {
        this.positiveTitle = title;
        this.positiveListener = listener;
        return this;
    }

    public GenericDialog setNegativeButton(int title, DialogInterface.OnClickListener listener) {
        this.negativeTitle = title;
        this.negativeListener = listener;
        return this;
    }

    /**
     * arrayRes is a string array resource. The listener gets the index of the tapped item.
     */
    public GenericDialog setItems(int arrayRes, DialogInterface.OnClickListener listener) {
        this.itemsArray = arrayRes;
        this.itemsListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getString("title"));
        String message = args.getString("message");
        // An empty message adds no body, so an item list is not hidden behind it.
        if (!Strings.isNullOrEmpty(message)) {
            TextView textView = new TextView(getActivity());
            int autoLinkMask = args.getInt("auto_link_mask");
            if (autoLinkMask > 0) {
                // The mask must be set before the text, which it links as it is assigned.
                textView.setAutoLinkMask(autoLinkMask);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(message);
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.dialogPreferredPadding});
            int padding = Math.max(a.getDimensionPixelSize(0, -1),
                    getResources().getDimensionPixelSize(R.dimen.standard_padding));
            a.recycle();
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
            builder.setView(textView);
        }
        if (itemsArray != 0) {
            builder.setItems(itemsArray, itemsListener);
        }
        if (positiveTitle != 0) {
            builder.setPositiveButton(positiveTitle, positiveListener);
        } else if (itemsArray == 0) {
            builder.setPositiveButton(R.string.ok, null);
        }
        if (negativeTitle != 0) {
            builder.setNegativeButton(negativeTitle, negativeListener);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment frag = getTargetFragment();
        if (frag instanceof FragmentResultListener) {
            ((FragmentResultListener) frag).onFragmentResult(
                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                    FragmentResultListener.ResultCode.CANCEL, null);
        }
    }
}
