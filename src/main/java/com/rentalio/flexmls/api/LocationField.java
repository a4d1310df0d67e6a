/*
 * Carries one location field description (display id and values, table name, field id and standard
 * field name) that Gson fills from snake_case keys, and passes it between components as a
 * Parcelable. All six values are strings, written and read in one fixed order, so the parcel
 * layout is just that sequence of strings. Nothing here validates the values; any of them may be
 * null.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationField implements Parcelable {

    @SerializedName("display_id")
    private String displayId;
    @SerializedName("display_val")
    private String displayVal;
    @SerializedName("idx_display_val")
    private String idxDisplayVal;
    @SerializedName("table_name")
    private String tableName;
    @SerializedName("field_id")
    private String fieldId;
    @SerializedName("standard_field_name")
    private String standardFieldName;

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayVal() {
        return displayVal;
    }

    public void setDisplayVal(String displayVal) {
        this.displayVal = displayVal;
    }

    public String getIdxDisplayVal() {
        return idxDisplayVal;
    }

    public void setIdxDisplayVal(String idxDisplayVal) {
        this.idxDisplayVal = idxDisplayVal;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldId() { return fieldId; }

    public void setFieldId(String fieldId) { this.fieldId = fieldId; }

    public String getStandardFieldName() {
        return standardFieldName;
    }

    public void setStandardFieldName(String standardFieldName) {
        this.standardFieldName = standardFieldName;
    }

    /**
     * This field order is the parcel format; writeString and readString carry a null value through
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayId);
        dest.writeString(this.displayVal);
        dest.writeString(this.idxDisplayVal);
        dest.writeString(this.tableName);
        dest.writeString(this.fieldId);
        dest.writeString(this.standardFieldName);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Only CREATOR calls this, and its read order must match writeToParcel exactly.
     */
    private LocationField(Parcel in) {
        this.displayId           = in.readString();
        this.displayVal          = in.readString();
        this.idxDisplayVal       = in.readString();
        this.tableName           = in.readString();
        this.fieldId             = in.readString();
        this.standardFieldName   = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild a LocationField from a parcel.
     */
    public static final Creator<LocationField> CREATOR = new Creator<LocationField>() {
        @Override
        public LocationField createFromParcel(Parcel parcel) {
            return new LocationField(parcel);
        }

        @Override
        public LocationField[] newArray(int size) {
            return new LocationField[size];
        }
    };

    @Override
    public String toString() {
        // String.format renders a null field as the text null, so the output never throws on
        // missing values.
        return String.format(
                "displayId: %s, displayVal: %s, idxDisplayVal: %s, tableName: %s, fieldId: %s, standardFieldName: %s",
                displayId, displayVal, idxDisplayVal, tableName, fieldId, standardFieldName);
    }
}
