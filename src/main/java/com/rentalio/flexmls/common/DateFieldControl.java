/*
 * Builds a labelled date filter row inside a container and keeps it in step with a
 * FieldControlModel. The constructor copies the model's dates and inflates the row. A Date-type
 * field also gets a hidden range editor whose from/to pickers and relative quantity, unit and
 * direction widgets write straight into the model. The row's switch shows or hides that editor
 * through setFieldChecked, which also stores the checked state in the model and shows or hides the
 * relative-date button. The isSetByHuman flag lets a user's toggle win over later programmatic
 * calls that do not force the model.
 */
package com.rentalio.flexmls.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.results.DatePickerDialogHelper;
import com.rentalio.flexmls.ui.UiUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date field control with an absolute or relative date range.
 */
public class DateFieldControl {

    private TextView fromDateTextView;
    private TextView toDateTextView;
    /**
     * Editor holding the absolute and relative range widgets; it stays null unless the field is of
     * Date type, and setFieldChecked does nothing while it is null.
     */
    private View editView;
    /**
     * True after the user last toggled the switch; setFieldChecked then ignores programmatic calls
     * whose updateModel is false.
     */
    private boolean isSetByHuman;
    /**
     * Default-locale date format used for both the from and to labels.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private Switch switchWidget;
    private Field sparkField;
    /**
     * Current range ends; each picker change writes the new date here and to the model together.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Layout holding the switch; turnOn and turnOff look up the relative-date button in it rather
     * than in the editor.
     */
    private ViewGroup switchLayout;
    private FieldControlModel fieldControlModel;

    public DateFieldControl(ViewGroup rootContainer, FieldControlModel fieldControlModel) {
        this.sparkField = fieldControlModel.getField();
        this.fieldControlModel = fieldControlModel;
        // The dates are read before the views are built because initEditViewDate falls back to the
        // field's defaults only when they are null.
        this.toDate = fieldControlModel.getToDate();
        this.fromDate = fieldControlModel.getFromDate();

        addFieldViewToContainer(rootContainer);
        // Passing updateModel true makes okayToSet true, so the initial switch, editor visibility
        // and relative button all follow the model's checked state.
        setFieldChecked(fieldControlModel.isChecked(), true);
    }

    /**
     * Add a view to the parent container for the field
     *
     * @param rootContainer
     */
    private void addFieldViewToContainer(ViewGroup rootContainer) {
        // The inflater comes from the application's main activity, not from the container's
        // context.
        LayoutInflater inflater = (LayoutInflater) FlexMlsApplication.getInstance().getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the container's layout params are applied, and then
        // added to the container explicitly below.
        ViewGroup fieldLayout = (ViewGroup) inflater.inflate(R.layout.field_layout, rootContainer, false);
        int margin = UiUtil.dpToPx(16);
        fieldLayout.setPadding(margin, 0, margin, 0);
        TextView labelView = (TextView) fieldLayout.findViewById(R.id.label);
        // With no field the row keeps the layout's label and gets no editor, so toggling the
        // switch has no effect.
        if (sparkField != null) {
            labelView.setText(sparkField.getLabel());
            setupEditView(inflater, fieldLayout);
        }

        fieldLayout.setVisibility(View.VISIBLE);
        rootContainer.addView(fieldLayout);
    }


    private void setupEditView(LayoutInflater inflater, ViewGroup fieldLayout) {
        // Only Date fields get an editor; any other field type leaves editView null.
        if (sparkField != null && FieldType.Date.equals(sparkField.getFieldType())) {
            initEditViewDate(inflater, fieldLayout);

            switchLayout = (ViewGroup) fieldLayout.findViewById(R.id.switch_layout);
            switchWidget = (Switch) fieldLayout.findViewById(R.id.switch_widget);
            initSwitchWidget();
            // Starts hidden; setFieldChecked makes it visible once the field is checked.
            editView.setVisibility(View.GONE);
            fieldLayout.addView(editView);
        }
    }


    private void initEditViewDate(LayoutInflater inflater, final ViewGroup parentViewGroup) {

        editView = inflater.inflate(R.layout.date_range_absolute_or_relative, parentViewGroup, false);
        final ViewGroup fromDateViewGroup = (ViewGroup) editView.findViewById(R.id.from_date_viewgroup);
        final ViewGroup toDateViewGroup = (ViewGroup) editView.findViewById(R.id.to_date_viewgroup);
        fromDateTextView = (TextView) editView.findViewById(R.id.from_date_text);
        toDateTextView = (TextView) editView.findViewById(R.id.to_date_text);

        // Dates from the model win; the field's defaults fill only the ends that are missing.
        if (fromDate == null) {
            fromDate = sparkField.getDefaultDateFrom();
        }

        if (toDate == null) {
            toDate = sparkField.getDefaultDateTo();
        }

        fromDateTextView.setText(dateFormat.format(fromDate));
        toDateTextView.setText(dateFormat.format(toDate));

        // Initialize the model with the dates shown.
        fieldControlModel.setToDate(toDate);
        fieldControlModel.setFromDate(fromDate);

        fromDateViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogHelper helper = new DatePickerDialogHelper();
                // The picker opens on the current from date, and its callback updates the field,
                // the model and the label together.
                helper.showDatePickerDialog(fromDate, new DatePickerDialogHelper.DatePickerCallback() {
                    @Override
                    public void datePicked(Date date) {
                        fromDate = date;
                        fieldControlModel.setFromDate(fromDate);
                        fromDateTextView.setText(dateFormat.format(date));
                    }
                });
            }
        });

        toDateViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogHelper helper = new DatePickerDialogHelper();
                // Same flow as the from date, opening on the current to date.
                helper.showDatePickerDialog(toDate, new DatePickerDialogHelper.DatePickerCallback() {
                    @Override
                    public void datePicked(Date date) {
                        toDate = date;
                        fieldControlModel.setToDate(toDate);
                        toDateTextView.setText(dateFormat.format(date));
                    }
                });
            }
        });

        final EditText quantityEditText = (EditText) editView.findViewById(R.id.quantity_edit_text);
        final TextView unitTextView = (TextView) editView.findViewById(R.id.unit_text_view);
        final TextView directionTextView = (TextView) editView.findViewById(R.id.direction);

        final String directionBackRes = parentViewGroup.getResources().getString(R.string.back_lowercase);
        final String directionAheadRes = parentViewGroup.getResources().getString(R.string.ahead_lowercase);
        final String unitDaysRes = parentViewGroup.getResources().getString(R.string.days_lowercase);
        final String unitMonthsRes = parentViewGroup.getResources().getString(R.string.months_lowercase);
        final String unitYearsRes = parentViewGroup.getResources().getString(R.string.years_lowercase);

        // Only the magnitude is shown, e.g. a stored -30 displays "30" next to the "back" label.
        quantityEditText.setText(Math.abs(fieldControlModel.getDateQuantity()) + "");
        unitTextView.setText(localizeDateUnit(parentViewGroup.getContext(), fieldControlModel.getDateUnit()));
        // The label starts as "ahead" for a positive stored quantity and "back" otherwise.
        // afterTextChanged reads this label to choose the sign.
        directionTextView.setText(fieldControlModel.getDateQuantity() > 0 ? directionAheadRes : directionBackRes);

        directionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sign of the stored quantity, e.g. 7 becomes -7 and the label reads
                // "back"; a zero quantity stays zero and shows "back" on every click.
                fieldControlModel.setDateQuantity(-fieldControlModel.getDateQuantity());
                if (fieldControlModel.getDateQuantity() > 0) {
                    directionTextView.setText(directionAheadRes);
                } else {
                    directionTextView.setText(directionBackRes);
                }
            }
        });

        unitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles days, then months, then years, then days again; any other stored unit
                // leaves both the model and the label unchanged.
                if ("days".equals(fieldControlModel.getDateUnit())) {
                    fieldControlModel.setDateUnit("months");
                    unitTextView.setText(unitMonthsRes);
                } else if ("months".equals(fieldControlModel.getDateUnit())) {
                    fieldControlModel.setDateUnit("years");
                    unitTextView.setText(unitYearsRes);
                } else if ("years".equals(fieldControlModel.getDateUnit())) {
                    fieldControlModel.setDateUnit("days");
                    unitTextView.setText(unitDaysRes);
                }
            }
        });

        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = quantityEditText.getText().toString();
                // Empty or blank text counts as 0.
                int quantity = (!value.trim().equals("")) ? Integer.valueOf(value) : 0;

                // Example: typing 5 while the label reads "back" stores -5, and while it reads
                // "ahead" stores 5.
                if (directionBackRes.equals(directionTextView.getText().toString())) {
                    quantity = -quantity;
                }

                fieldControlModel.setDateQuantity(quantity);
            }
        });
    }


    private void updateDateRangeFromRelativeUI(RelativeDateDisplayDetails dateDetails) {
        GregorianCalendar gCalendar = new GregorianCalendar();
        String unitStr = dateDetails.getUnitTextView().getText().toString();
        String directionStr = dateDetails.getDirectionTextView().getText().toString();
        int quantity = Integer.valueOf(dateDetails.getQuantityEditText().getText().toString());

        int units = GregorianCalendar.DAY_OF_MONTH;
        if (dateDetails.getUnitDaysRes().equals(unitStr)) {
            units = GregorianCalendar.DAY_OF_MONTH;
        } else if (dateDetails.getUnitMonthsRes().equals((unitStr))) {
            units = GregorianCalendar.MONTH;
        } else if (!dateDetails.getUnitYearsRes().equals((unitStr))) {
            // Unknown unit: calendar field 0
            units = 0;
        }

        if (dateDetails.getDirectionBackRes().equals(directionStr)) {
            toDate = gCalendar.getTime();
            fieldControlModel.setToDate(toDate);
            gCalendar.roll(units, -quantity);
            fromDate = gCalendar.getTime();
            fieldControlModel.setFromDate(fromDate);
        } else {
            fromDate = gCalendar.getTime();
            fieldControlModel.setFromDate(fromDate);
            gCalendar.roll(units, quantity);
            toDate = gCalendar.getTime();
            fieldControlModel.setToDate(toDate);
        }

    }

    /**
     * Maps a stored unit to its localized label, ignoring case, e.g. "Days" gives the days string;
     * an unknown or null unit gives an empty string.
     */
    private String localizeDateUnit(Context context, String unit) {
        String localizedString = "";
        if ("days".equalsIgnoreCase(unit)) {
            localizedString = context.getString(R.string.days_lowercase);
        } else if ("months".equalsIgnoreCase(unit)) {
            localizedString = context.getString(R.string.months_lowercase);
        } else if ("years".equalsIgnoreCase(unit)) {
            localizedString = context.getString(R.string.years_lowercase);
        }
        return localizedString;
    }

    private static class RelativeDateDisplayDetails {
        private final TextView unitTextView;
        private final TextView directionTextView;
        private final EditText quantityEditText;
        private final String unitDaysRes;
        private final String unitMonthsRes;
        private final String unitYearsRes;
        private final String directionBackRes;
        private final String directionAheadRes;

        private RelativeDateDisplayDetails(TextView unitTextView,
                                           TextView directionTextView,
                                           EditText quantityEditText,
                                           String unitDaysRes,
                                           String unitMonthsRes,
                                           String unitYearsRes,
                                           String directionBackRes,
                                           String directionAheadRes) {
            this.unitTextView = unitTextView;
            this.directionTextView = directionTextView;
            this.quantityEditText = quantityEditText;
            this.unitDaysRes = unitDaysRes;
            this.unitMonthsRes = unitMonthsRes;
            this.unitYearsRes = unitYearsRes;
            this.directionBackRes = directionBackRes;
            this.directionAheadRes = directionAheadRes;
        }

        public TextView getUnitTextView() {
            return unitTextView;
        }

        public TextView getDirectionTextView() {
            return directionTextView;
        }

        public EditText getQuantityEditText() {
            return quantityEditText;
        }

        public String getUnitDaysRes() {
            return unitDaysRes;
        }

        public String getUnitMonthsRes() {
            return unitMonthsRes;
        }

        public String getUnitYearsRes() {
            return unitYearsRes;
        }

        public String getDirectionBackRes() {
            return directionBackRes;
        }

        public String getDirectionAheadRes() {
            return directionAheadRes;
        }
    }

    private void initSwitchWidget() {
        switchWidget.setOnCheckedChangeListener(new SwitchCheckedChangeListener(this));
    }

    /**
     * Detaching the listener first stops setChecked from calling back into setFieldChecked as a
     * human toggle, which would set isSetByHuman and rebuild the state a second time.
     */
    private void setSwitchWidgetCheckedWithoutTriggeringChangeListener(boolean checked) {
        switchWidget.setOnCheckedChangeListener(null); // Unregister: don't trigger event call
        switchWidget.setChecked(checked);
        switchWidget.setOnCheckedChangeListener(new SwitchCheckedChangeListener(this)); // Reregister
    }

    /**
     * Programmatic entry point; it never counts as a human toggle.
     */
    public void setFieldChecked(boolean checked, boolean updateModel) {
        setFieldChecked(checked, false, updateModel);
    }

    private void setFieldChecked(boolean checked, boolean isSetByHuman, boolean updateModel) {
        // Example: after the user turns the switch on, isSetByHuman is true, so
        // setFieldChecked(false, false) is ignored, while setFieldChecked(false, true) applies and
        // clears the flag.
        boolean okayToSet = isSetByHuman || updateModel || !this.isSetByHuman;
        if (okayToSet && editView != null) {
            editView.setVisibility(checked ? View.VISIBLE : View.GONE);
            setSwitchWidgetCheckedWithoutTriggeringChangeListener(checked);
            this.isSetByHuman = isSetByHuman;
            fieldControlModel.setChecked(checked);
            // The relative-date button is shown only while the model is checked.
            if (fieldControlModel.isChecked()) {
                turnOn(switchLayout);
            } else {
                turnOff(switchLayout);
            }
        }
    }

    private void turnOn(ViewGroup fieldLayout) {
        if (fieldControlModel.isBooleanFieldGroup()) {
            // A boolean field is just a toggle and needs no further configuration.
            return;
        }
        final ImageButton relativeDateButton = (ImageButton) fieldLayout.findViewById(R.id.relative_date_button);
        final ViewGroup absoluteDateViewGroup = (ViewGroup) editView.findViewById(R.id.absolute_date_viewgroup);
        final ViewGroup relativeDateViewGroup = (ViewGroup) editView.findViewById(R.id.relative_date_viewgroup);
        relativeDateButton.setVisibility(View.VISIBLE);
        // Each turnOn installs a fresh listener that replaces any earlier one, and a click flips
        // the model's relative flag rather than reading the views' current visibility.
        relativeDateButton.setOnClickListener(new View.OnClickListener() {

            // Controls the visibility of the the absolute & relative view groups
            // and passes state to the model.
            @Override
            public void onClick(View v) {
                boolean dateRelative = !fieldControlModel.isDateRelative();
                fieldControlModel.setDateRelative(dateRelative);
                if (dateRelative) {
                    absoluteDateViewGroup.setVisibility(View.GONE);
                    relativeDateViewGroup.setVisibility(View.VISIBLE);
                } else {
                    absoluteDateViewGroup.setVisibility(View.VISIBLE);
                    relativeDateViewGroup.setVisibility(View.GONE);
                }
            }


        });
    }

    private void turnOff(ViewGroup fieldLayout) {
        // Only hides the button; the absolute and relative groups and the model's relative flag
        // keep their current values.
        ImageButton relativeDateButton = (ImageButton) fieldLayout.findViewById(R.id.relative_date_button);
        relativeDateButton.setVisibility(View.GONE);
    }

    public Field getField() {
        return sparkField;
    }

    private static class SwitchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final DateFieldControl dateFieldControl;

        private SwitchCheckedChangeListener(DateFieldControl dateFieldControl) {
            this.dateFieldControl = dateFieldControl;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Switch switchWidget = (Switch) buttonView;
            // Reads the switch's own state and applies it as a human change that also updates the
            // model.
            dateFieldControl.setFieldChecked(switchWidget.isChecked(), true, true);
        }
    }
}
