/*
 * Holds one selectable list option parsed from JSON, along with UI state such as label, checked
 * flag, boolean operator and MLS database id. It travels between Android components through
 * Parcel, and equality depends only on name and value.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListField implements Parcelable {
    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    @SerializedName("AppliesTo")
    private List<String> appliesTo = new ArrayList<>();

    @SerializedName("StandardStatus")
    private String standardStatus;

    /**
     * Gson has no annotation for this field or the next three, so it maps each under its Java
     * field name.
     */
    private String label;

    private boolean checked = false;

    /**
     * Defaults to "OR" until a caller sets it.
     */
    private String booleanOperator = "OR";

    private String mlsDatabaseId;

    public ListField() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts every later field.
     */
    private ListField(Parcel in) {
        name = in.readString();
        value = in.readString();
        // The extra int written first is used only as the initial capacity; readStringList then
        // fills the list.
        appliesTo = new ArrayList<>(in.readInt());
        in.readStringList(appliesTo);
        standardStatus = in.readString();
        label = in.readString();
        // checked travels as the string "true" or "false", and Boolean.valueOf turns anything
        // else, including null, into false.
        checked = Boolean.valueOf(in.readString());
        booleanOperator = in.readString();
        mlsDatabaseId = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getAppliesTo() {
        return appliesTo;
    }

    public void setAppliesTo(List<String> appliesTo) {
        this.appliesTo = appliesTo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBooleanOperator() {
        return booleanOperator;
    }

    public void setBooleanOperator(String booleanOperator) {
        this.booleanOperator = booleanOperator;
    }

    @Override
    public String toString() {
        // Returns just the name, so anything that prints the object shows the name alone;
        // toStringDebug shows every field.
        return this.name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStandardStatus() {
        return standardStatus;
    }

    public void setStandardStatus(String standardStatus) {
        this.standardStatus = standardStatus;
    }

    /**
     * Strips spaces only, so "Coming Soon" becomes "ComingSoon"; it throws if standardStatus is
     * null.
     */
    public String getStandardStatusNoSpaces() {
        return standardStatus.replace(" ", "");
    }

    public String getMlsDatabaseId() {
        return mlsDatabaseId;
    }

    public void setMlsDatabaseId(String mlsDatabaseId) {
        this.mlsDatabaseId = mlsDatabaseId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListField listField = (ListField) o;

        // Compares name directly and value null-safely; label, checked and other UI state are
        // ignored, so two options with name "Status" and value "A" are equal even if only one is
        // checked. Name must be non-null.
        return name.equals(listField.name) && !(value != null ? !value.equals(listField.value) : listField.value != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; a null value
        // contributes 0.
        int result = name.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public String toStringDebug() {
        return "ListField{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", appliesTo=" + appliesTo +
                ", standardStatus='" + standardStatus + '\'' +
                ", label='" + label + '\'' +
                ", checked=" + checked +
                ", booleanOperator='" + booleanOperator + '\'' +
                ", mlsDatabaseId='" + mlsDatabaseId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        // The size is written before the list because the constructor reads it back first.
        dest.writeInt(appliesTo.size());
        dest.writeStringList(appliesTo);
        dest.writeString(standardStatus);
        dest.writeString(label);
        // Written as a string to match the Boolean.valueOf read in the constructor.
        dest.writeString(String.valueOf(checked));
        dest.writeString(booleanOperator);
        dest.writeString(mlsDatabaseId);
    }

    public static final Parcelable.Creator<ListField> CREATOR = new Parcelable.Creator<ListField>() {
        @Override
        public ListField createFromParcel(Parcel in) {
            return new ListField(in);
        }

        @Override
        public ListField[] newArray(int size) {
            return new ListField[size];
        }
    };
}
