/*
 * Holds the state of one search filter control and turns that state into a filter clause string.
 * The state covers its Field, whether it is switched on, the selected list values, a date range or
 * relative-date setting, and free-text bounds. getSearchString picks between boolean-group output
 * and per-type output driven by the field's type. getDateSearchString builds date clauses and, in
 * its multiple form, adds a status-specific Or clause. Both return an empty string unless checked
 * is set, and setField should run before the per-type and date builders because it seeds the
 * relative-date defaults they read. The state round-trips through a Parcel, so writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.rentalio.flexmls.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FieldControlModel implements Parcelable {

    /**
     * Tag for the error logged when appendSparkFieldSearchString reaches a Datetime field.
     */
    private static final String LOG_TAG = GeneralUtil.logTagForClass(FieldControlModel.class);

    Field field;
    /**
     * Gates all output: both search-string methods return an empty string while this is false.
     */
    boolean checked;
    /**
     * When true, getSearchString ignores the field's type and builds terms from selectedValues,
     * each combined by its own NOT, AND or OR operator.
     */
    boolean booleanFieldGroup;
    String booleanFieldGroupName;
    /**
     * init starts this as an empty LinkedList, which the Parcel constructor depends on because
     * readTypedList fills an existing list.
     */
    List<ListField> selectedValues;
    /**
     * Stays null until set or until getFromDate fills it from the field's default; a null value is
     * parcelled as -1.
     */
    Date fromDate;
    Date toDate;
    /**
     * Lower and upper bounds typed for character, integer and decimal fields; character fields use
     * only textValue1, and the decimal branch rewrites both in place.
     */
    String textValue1;
    String textValue2;
    /**
     * These picker flags take no part in building search strings but are carried through the
     * Parcel.
     */
    boolean fromDatePickerOn = false;
    boolean toDatePickerOn = false;
    /**
     * Picks a relative clause of the form Ge unit(quantity) instead of an absolute from/to range
     * for Date fields.
     */
    private boolean dateRelative = false;
    private String dateUnit;
    /**
     * setField seeds this as the negated default quantity, so a default of 30 becomes -30 and the
     * clause reads unit(-30).
     */
    private int dateQuantity;

    public FieldControlModel() {
        init();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. init must run first so that
     * selectedValues exists for readTypedList, and a stored -1 turns back into a null date.
     */
    protected FieldControlModel(Parcel in) {
        init();
        field = in.readParcelable(Field.class.getClassLoader());
        checked = in.readByte() != 0;
        booleanFieldGroup = in.readByte() != 0;
        fromDatePickerOn = in.readByte() != 0;
        toDatePickerOn = in.readByte() != 0;
        booleanFieldGroupName = in.readString();
        in.readTypedList(selectedValues, ListField.CREATOR);
        long tmpFromDate = in.readLong();
        fromDate = tmpFromDate == -1 ? null : new Date(tmpFromDate);
        long tmpToDate = in.readLong();
        toDate = tmpToDate == -1 ? null : new Date(tmpToDate);
        textValue1 = in.readString();
        textValue2 = in.readString();
        dateRelative = in.readByte() != 0;
        dateQuantity = in.readInt();
        dateUnit = in.readString();
    }

    /**
     * Uses the plain form when isSingle is true and the parenthesised form with a secondary clause
     * otherwise; the result is empty when unchecked or when the field is not a Date.
     */
    public String getDateSearchString(boolean isSingle) {
        StringBuilder fieldControlFilterString = new StringBuilder();
        if (checked) {
            if (isSingle) {
                fieldControlFilterString.append(getSingleStatusFilterString());
            } else {
                fieldControlFilterString.append(getMultipleStatusFilterString());
            }
        }
        return fieldControlFilterString.toString();
    }

    private String getSingleStatusFilterString() {
        StringBuilder fieldControlFilterString = new StringBuilder();
        if (FieldType.Date.equals(field.getFieldType())) {
            if (dateRelative) {
                // With fully qualified name F, unit U and quantity -30 this produces AND F Ge
                // U(-30).
                fieldControlFilterString.append(String
                        .format("%s %s %s %s(%s)", "AND",
                                field.getFullyQualifiedFieldName(), "Ge",
                                dateUnit, dateQuantity));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // getFromDate and getToDate fill in the field's default dates when none were set,
                // so an untouched control still yields a range.
                String fromDateString = sdf.format(getFromDate());
                String toDateString = sdf.format(getToDate());
                fieldControlFilterString
                        .append(ApiUtil.getInstance().operationWithFieldRange("AND", field,
                                fromDateString, toDateString));
            }
        }

        return fieldControlFilterString.toString();
    }

    private String getMultipleStatusFilterString() {
        StringBuilder fieldControlFilterString = new StringBuilder();
        if (FieldType.Date.equals(field.getFieldType())) {
            if (dateRelative) {
                // The secondary clause sits inside the parentheses, e.g. AND (F Ge U(-30) Or
                // CancelDate Eq NULL) for the Canceled date field; an empty clause leaves a space
                // before the closing parenthesis.
                fieldControlFilterString.append(String
                        .format("%s (%s %s %s(%s) %s)", "AND",
                                field.getFullyQualifiedFieldName(), "Ge",
                                dateUnit, dateQuantity,
                                createSecondaryClause()));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String fromDateString = sdf.format(getFromDate());
                String toDateString = sdf.format(getToDate());
                // The absolute form hands the same secondary clause to ApiUtil that the relative
                // form embeds.
                fieldControlFilterString.
                        append(ApiUtil.getInstance()
                                .operationWithParentheticalFieldRangeAndSecondaryClause("AND", field,
                                        fromDateString, toDateString,
                                        createSecondaryClause()));
            }
        }
        return fieldControlFilterString.toString();
    }

    /**
     * Compares the field's name with each status's standard date field name and returns an Or
     * clause that widens the date condition. The first matching branch wins; the Active,
     * ActiveUnderContract, ComingSoon and Expired date fields, and names matching nothing, give an
     * empty string.
     */
    private String createSecondaryClause() {
        String clause = "";
        String fieldName = field.getFieldName();
        if (fieldName.equals(StandardStatusName.Active.getStandardDateField().name()) ||
                fieldName.equals(StandardStatusName.ActiveUnderContract.getStandardDateField().name()) ||
                fieldName.equals(StandardStatusName.ComingSoon.getStandardDateField().name())) {
            clause = "";
        } else if (fieldName.equals(StandardStatusName.Canceled.getStandardDateField().name())) {
            clause = "Or CancelDate Eq NULL";
        } else if (fieldName.equals(StandardStatusName.Closed.getStandardDateField().name())) {
            // The enum constant's name becomes the quoted value, e.g. Or StandardStatus Ne
            // 'Closed'.
            clause = String.format("Or StandardStatus Ne '%s'", StandardStatusName.Closed.name());
        } else if (fieldName.equals(StandardStatusName.Pending.getStandardDateField().name())) {
            clause = String.format("Or StandardStatus Ne '%s'", StandardStatusName.Pending.name());
        } else if (fieldName.equals(StandardStatusName.Withdrawn.getStandardDateField().name())) {
            clause = "Or WithdrawDate Eq NULL";
        } else if (fieldName.equals(StandardStatusName.Expired.getStandardDateField().name())) {
            clause = "";
        } else if (fieldName.endsWith(StandardStatusName.Hold.getStandardDateField().name())) {
            clause = "Or HoldDate Eq NULL";
        }
        return clause;
    }

    /**
     * Boolean groups take one builder and every other field kind takes the per-type builder.
     */
    public String getSearchString() {

        StringBuilder sb = new StringBuilder();

        if (this.isChecked()) {
            if (this.isBooleanFieldGroup()) {
                appendBooleanGroupFieldSearchString(sb);

            } else {
                appendSparkFieldSearchString(sb);
            }
        }

        return sb.toString();
    }

    /**
     * Writes nothing when no values are selected. Otherwise NOT terms come first, then AND terms,
     * and any OR terms follow as one AND (...) group.
     */
    private void appendBooleanGroupFieldSearchString(StringBuilder sb) {
        if (getSelectedValues().size() > 0) {

            // trim drops the joining space when one side is empty, e.g. no NOT values and one AND
            // value would otherwise start with a space.
            sb.append((constructBooleanString("NOT") + " " + constructBooleanString("AND")).trim());

            sb.append(constructOrBooleanString());
        }
    }

    /**
     * Joins the equality tests of OR-tagged values with OR and wraps them as AND (...) with a
     * leading space; with no OR values it returns an empty string.
     */
    private String constructOrBooleanString() {
        StringBuilder sb = new StringBuilder();

        List<ListField> orBooleans = new ArrayList<>();
        for (ListField listField : getSelectedValues()) {
            if ("OR".equals(listField.getBooleanOperator())) {
                orBooleans.add(listField);
            }
        }
        if (!orBooleans.isEmpty()) {
            for (ListField listField : orBooleans) {
                if (sb.length() > 0) {
                    sb.append(String.format(" %s", "OR"));
                }
                sb.append(ApiUtil.operationWithFieldEqualsValue("", listField.getName(), Boolean.TRUE.toString(),
                        "", ""));
            }
            return String.format(" %s (%s)", "AND", sb.toString().trim());
        }
        return sb.toString();
    }

    /**
     * Each value tagged with booleanOperator gets that operator prepended with no space in
     * between, and the terms are separated by single spaces; no matching values gives an empty
     * string.
     */
    private String constructBooleanString(String booleanOperator) {
        StringBuilder sb = new StringBuilder();
        List<ListField> notBooleans = new ArrayList<>();
        for (ListField listField : getSelectedValues()) {
            if (booleanOperator.equals(listField.getBooleanOperator())) {
                notBooleans.add(listField);
            }
        }
        if (!notBooleans.isEmpty()) {
            for (ListField listField : notBooleans) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(booleanOperator);
                sb.append(ApiUtil.operationWithFieldEqualsValue("", listField.getName(), Boolean.TRUE.toString(),
                        "", ""));
            }

        }
        return sb.toString();
    }

    /**
     * FieldType.valueOf throws IllegalArgumentException for a type string that names no constant.
     * A field with a list is matched against selectedValues whatever its type, and types with no
     * branch, or a Boolean belonging to a group, add nothing.
     */
    private void appendSparkFieldSearchString(StringBuilder sb) {
        FieldType type = FieldType.valueOf(field.getType());
        if (getField().hasList()) {
            sb.append(ApiUtil.operationWithFieldEqualsValueListViaReflection("AND", field, getSelectedValues(),
                            "'", "value", ","));
        } else {
            if (FieldType.Character.equals(type)) {
                // Member and office character fields must be modelled by AgentFieldControlModel
                // because this is cast to it; they add a clause only when searchable() is true.
                if (this.field.isMemberField() || this.field.isOfficeField()) {
                    AgentFieldControlModel afc = (AgentFieldControlModel) this;
                    if (afc.searchable()) {
                        sb.append(String.format("%s (%s)", "AND", ApiUtil.agentEq(afc)));
                    }
                } else {
                    sb.append(ApiUtil.getInstance().operationWithFieldCharacterValue("AND", field, textValue1));
                }
            } else if (FieldType.Integer.equals(type)) {
                sb.append(ApiUtil.getInstance().operationWithFieldRange("AND", field, textValue1, textValue2));
            } else if (FieldType.Decimal.equals(type)) {
                // Both bounds are reformatted and stored back, so building the string changes
                // textValue1 and textValue2.
                textValue1 = GeneralUtil.formatDecimal(textValue1);
                textValue2 = GeneralUtil.formatDecimal(textValue2);
                sb.append(ApiUtil.getInstance().operationWithFieldRange("AND", field, textValue1, textValue2));
            } else if (FieldType.Date.equals(type)) {
                if (dateRelative) {
                    sb.append(String.format("%s %s %s %s(%s)", "AND", field.getFullyQualifiedFieldName(), "Ge",
                            dateUnit, dateQuantity));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String fromDateString = sdf.format(getFromDate());
                    String toDateString = sdf.format(getToDate());
                    sb.append(ApiUtil.getInstance().operationWithFieldRange("AND", field, fromDateString, toDateString));
                }
            } else if (FieldType.Boolean.equals(type) && Strings.isNullOrEmpty(field.getFieldGroupName())) {
                {
                    // A standalone boolean with every value selected adds no clause;
                    // otherwise the first selected value decides the clause
                    if (!getSelectedValues().isEmpty()
                            && getSelectedValues().size() != field.getFieldList().size()) {
                        // A value of Yes becomes true and any other value becomes false.
                        ListField listField = getSelectedValues().get(0);
                        sb.append(ApiUtil.operationWithFieldEqualsValue("AND",
                                field.getFieldName(), "Yes".equals(listField.getValue()) ? "true" : "false", "", ""));

                    }
                }
            } else if (FieldType.Datetime.equals(type)) {
                // Datetime fields are only logged and contribute no clause.
                Log.e(LOG_TAG, "Can't handle " + type + " yet for " + field.getFieldName());
            }
        }
    }

    public Field getField() {
        return field;
    }

    /**
     * Also resets dateUnit and dateQuantity from the field's defaults, overwriting earlier setter
     * calls, so set the field before customizing the relative date.
     */
    public void setField(Field field) {
        this.field = field;
        this.dateUnit = field.getDefaultDateUnitFrom();
        this.dateQuantity = -field.getDefaultDateQuantityFrom();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<ListField> getSelectedValues() {
        return selectedValues;
    }

    /**
     * Replaces the list reference that every builder and writeToParcel read.
     */
    public void setSelectedValues(List<ListField> selectedValues) {
        this.selectedValues = selectedValues;
    }

    /**
     * Caches the field's default on first read; setting null makes the next read fetch the default
     * again.
     */
    public Date getFromDate() {
        if (this.fromDate == null) {
            this.fromDate = getField().getDefaultDateFrom();
        }
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * Uses the same lazy default as getFromDate, taken from the field's default end date.
     */
    public Date getToDate() {
        if (this.toDate == null) {
            this.toDate = getField().getDefaultDateTo();
        }
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public boolean isDateRelative() {
        return dateRelative;
    }

    public void setDateRelative(boolean dateRelative) {
        this.dateRelative = dateRelative;
    }

    public String getDateUnit() {
        return dateUnit;
    }

    public void setDateUnit(String dateUnit) {
        this.dateUnit = dateUnit;
    }

    public int getDateQuantity() {
        return dateQuantity;
    }

    public void setDateQuantity(int dateQuantity) {
        this.dateQuantity = dateQuantity;
    }

    public String getTextValue1() {
        return textValue1;
    }

    public void setTextValue1(String textValue1) {
        this.textValue1 = textValue1;
    }

    public String getTextValue2() {
        return textValue2;
    }

    public void setTextValue2(String textValue2) {
        this.textValue2 = textValue2;
    }

    public boolean isBooleanFieldGroup() {
        return booleanFieldGroup;
    }

    public boolean isFromDatePickerOn() {
        return fromDatePickerOn;
    }

    public void setFromDatePickerOn(boolean fromDatePickerOn) {
        this.fromDatePickerOn = fromDatePickerOn;
    }

    public boolean isToDatePickerOn() {
        return toDatePickerOn;
    }

    public void setToDatePickerOn(boolean toDatePickerOn) {
        this.toDatePickerOn = toDatePickerOn;
    }

    public void setBooleanFieldGroup(boolean booleanFieldGroup) {
        this.booleanFieldGroup = booleanFieldGroup;
    }

    public String getBooleanFieldGroupName() {
        return booleanFieldGroupName;
    }

    public void setBooleanFieldGroupName(String booleanFieldGroupName) {
        this.booleanFieldGroupName = booleanFieldGroupName;
    }

    @Override
    public String toString() {
        return "FieldControlModel{" +
                "field=" + field +
                ", checked=" + checked +
                ", booleanFieldGroup=" + booleanFieldGroup +
                ", booleanFieldGroupName='" + booleanFieldGroupName + '\'' +
                ", selectedValues=" + selectedValues +
                ", fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", textValue1='" + textValue1 + '\'' +
                ", textValue2='" + textValue2 + '\'' +
                ", dateRelative=" + dateRelative +
                ", dateUnit='" + dateUnit + '\'' +
                ", dateQuantity=" + dateQuantity +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. Dates go in as epoch milliseconds from
        // the raw fields, so unresolved defaults travel as -1 and are looked up again after
        // unparcelling.
        dest.writeParcelable(field, 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.booleanFieldGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fromDatePickerOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.toDatePickerOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.booleanFieldGroupName);
        dest.writeTypedList(this.selectedValues);
        dest.writeLong(this.fromDate != null ? this.fromDate.getTime() : -1);
        dest.writeLong(this.toDate != null ? this.toDate.getTime() : -1);
        dest.writeString(this.textValue1);
        dest.writeString(this.textValue2);
        dest.writeByte((byte) (this.dateRelative ? 1 : 0));
        dest.writeInt(this.dateQuantity);
        dest.writeString(this.dateUnit);
    }

    /**
     * Both constructors call this, so selectedValues is non-null after construction and checked
     * starts false.
     */
    private void init() {
        this.checked = false;
        this.selectedValues = new LinkedList<>();
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<FieldControlModel> CREATOR = new Creator<FieldControlModel>() {
        @Override
        public FieldControlModel createFromParcel(Parcel source) {
            return new FieldControlModel(source);
        }

        @Override
        public FieldControlModel[] newArray(int size) {
            return new FieldControlModel[size];
        }
    };
}
