/*
 * Shows a dialog for editing a location item's radius and reports the outcome through a
 * three-method callback. newInstance stores the activity, callback and item in fields, and
 * onCreateDialog reads them to build the view and prefill the radius with one decimal digit. An
 * input filter limits what can be typed. OK parses the text and rejects values above the limit
 * with an error dialog; otherwise it writes the radius and a display string onto the item,
 * dismisses, and calls ok. Cancel and delete only dismiss and notify.
 */
package com.rentalio.flexmls.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.ui.SimpleDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.Locale;

public class EditRadiusDialogFragment extends DialogFragment {
    /**
     * OK rejects any value greater than this, so 500 itself is accepted; the same number is also
     * formatted into the error message.
     */
    private static final int RADIUS_LIMIT = 500;
    private Activity activity;
    private EditRadiusDialogFragment.Callback callback;
    private LocationItemExt locationItemExt;

    /**
     * State is passed through setters, not arguments, so all three must be set before the dialog
     * is created; only the activity is checked for null there.
     */
    public static EditRadiusDialogFragment newInstance(Activity activity, LocationItemExt locationItemExt, Callback callback) {
        EditRadiusDialogFragment instance = new EditRadiusDialogFragment();
        instance.setActivity(activity);
        instance.setCallback(callback);
        instance.setLocationItemExt(locationItemExt);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no usable activity, no dialog is built, null is returned and showsDialog is turned
        // off.
        if (activity == null || activity.isFinishing()) {
            this.setShowsDialog(false);
            new Thread(){
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }.start();
            return null;
        }

        final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View fragmentView = activity.getLayoutInflater().inflate(R.layout.edit_radius_dialog, null);

        TextView cancelButton = (TextView) fragmentView.findViewById(R.id.cancel);
        TextView okButton = (TextView) fragmentView.findViewById(R.id.ok);
        TextView deleteButton = (TextView) fragmentView.findViewById(R.id.delete);
        TextView title = (TextView) fragmentView.findViewById(R.id.title);
        title.setText(activity.getString(R.string.edit_radius_title));

        final EditText radiusEditText = (EditText) fragmentView.findViewById(R.id.radius_edit_text);
        // The US locale fixes "." as the decimal separator, which the input filter expects, and
        // exactly one fractional digit is shown, e.g. a radius of 10 appears as "10.0".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        radiusEditText.setText(numberFormat.format(locationItemExt.getRadius()));
        addFilterToEditText(radiusEditText);

        dialog.setContentView(fragmentView);
        setStyle(STYLE_NORMAL, 0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel leaves the item unchanged.
                callback.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textValue = UiUtil.trim(radiusEditText);

                // An empty field means a radius of 0.
                if (Strings.isNullOrEmpty(textValue)) {
                    textValue = "0";
                }

                // Example: "500.0" passes, while "500.5" shows the error and keeps the dialog open
                // without touching the item.
                if (RADIUS_LIMIT < Float.valueOf(textValue)) {
                    SimpleDialog.newInstance(getString(R.string.error_title), String.format(getString(R.string.invalid_radius), RADIUS_LIMIT)).setNeutralButton(R.string.ok).show(getFragmentManager());
                    return;
                }

                locationItemExt.setRadius(Float.valueOf(textValue));
                // Uses the float's own text, e.g. 2.5 becomes "2.5" followed by a space and the
                // distance unit, and 10 becomes "10.0".
                locationItemExt.setDisplayValue(String.format("%s %s", locationItemExt.getRadius(), locationItemExt.getDistanceUnit()));
                dismiss();
                callback.ok();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.delete();
            }
        });
        return dialog;
    }

    private void addFilterToEditText(final EditText editText) {
        editText.setFilters(new InputFilter[]{
                new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
                    // Without a point the whole text may have at most 5 characters; with a point
                    // only the part after it is limited, to 1 digit.
                    int beforeDecimal = 5;
                    int afterDecimal = 1;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // The check looks at the text as it would be after the edit, with the
                        // input replacing the selected range at the cursor, e.g. "12.3" with "4"
                        // added at the end gives "12.34" and is rejected. Returning "" drops the
                        // input, and a lone "." becomes "0.".
                        String temp = dest.subSequence(0, dstart).toString()
                                + source.subSequence(start, end).toString()
                                + dest.subSequence(dend, dest.length()).toString();

                        if (temp.equals(".")) {
                            return "0.";
                        } else if (temp.contains(".")) {
                            if (temp.substring(temp.indexOf(".") + 1).length() > afterDecimal) {
                                return "";
                            }
                        } else if (temp.length() > beforeDecimal) {
                            return "";
                        }
                        // Text within the length limits still passes through the digit listener,
                        // which drops any character that is not a digit or a decimal point.
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setLocationItemExt(LocationItemExt locationItemExt) {
        this.locationItemExt = locationItemExt;
    }

    /**
     * ok is called after the item's radius and display value have been written; cancel and delete
     * leave the item unchanged.
     */
    public interface Callback {
        void ok();

        void cancel();

        void delete();
    }
}
