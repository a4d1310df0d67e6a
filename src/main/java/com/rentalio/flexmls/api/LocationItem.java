/*
 * Represents one selected location as four strings (display value, field display value, standard
 * field name and field value), filled by Gson from JSON and passed between components as a
 * Parcelable. Equality covers all four strings, so items can sit in sets without duplicates.
 * getLocationsLabel turns such a set into a short label made of its first item plus a count of the
 * rest.
 */
package com.rentalio.flexmls.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.R;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class LocationItem implements Parcelable {

    @SerializedName("display_val")
    protected String displayValue;
    @SerializedName("field_display_val")
    protected String fieldDisplayValue;
    @SerializedName("name")
    protected String standardFieldName;
    @SerializedName("value")
    protected String fieldValue;

    public LocationItem() {}

    public LocationItem(String displayValue, String fieldValue) {

        // Passes displayValue as both fieldDisplayValue and standardFieldName, while the
        // three-argument constructor sets displayValue from fieldValue; new LocationItem("Denver",
        // "123") gives fieldDisplayValue and standardFieldName "Denver", and fieldValue and
        // displayValue "123".
        this(displayValue, displayValue, fieldValue);
    }

    public LocationItem(String fieldDisplayValue, String standardFieldName, String fieldValue) {

        this.fieldDisplayValue = fieldDisplayValue;
        this.standardFieldName = standardFieldName;
        this.fieldValue = fieldValue;
        // displayValue is taken from fieldValue, not from fieldDisplayValue.
        this.displayValue = fieldValue;
    }

    private LocationItem(Parcel parcel) {
        this.displayValue           = parcel.readString();
        this.fieldDisplayValue      = parcel.readString();
        this.standardFieldName      = parcel.readString();
        this.fieldValue             = parcel.readString();
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getFieldDisplayValue() {

        return fieldDisplayValue;
    }

    public String getStandardFieldName() {

        // Stores the empty string in place of null, so after the first call the field is non-null;
        // equals and hashCode read the field directly, so this call can change their results.
        if (standardFieldName == null) {
            standardFieldName = "";
        }

        return standardFieldName;
    }

    public void setStandardFieldName(String standardFieldName) {

        this.standardFieldName = standardFieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    @Override
    public String toString() {
        return getDisplayValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, an instance of a subclass never equals a plain
        // LocationItem with the same values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LocationItem that = (LocationItem) o;

        if (displayValue != null ? !displayValue.equals(that.displayValue) : that.displayValue != null) {
            return false;
        }
        if (fieldDisplayValue != null ? !fieldDisplayValue.equals(that.fieldDisplayValue) : that.fieldDisplayValue != null) {
            return false;
        }
        if (fieldValue != null ? !fieldValue.equals(that.fieldValue) : that.fieldValue != null) {
            return false;
        }
        return !(standardFieldName != null ? !standardFieldName.equals(that.standardFieldName) : that.standardFieldName != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal items give equal hashes.
        int result = displayValue != null ? displayValue.hashCode() : 0;
        result = 31 * result + (fieldDisplayValue != null ? fieldDisplayValue.hashCode() : 0);
        result = 31 * result + (standardFieldName != null ? standardFieldName.hashCode() : 0);
        result = 31 * result + (fieldValue != null ? fieldValue.hashCode() : 0);
        return result;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setFieldDisplayValue(String fieldDisplayValue) {
        this.fieldDisplayValue = fieldDisplayValue;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayValue);
        dest.writeString(this.fieldDisplayValue);
        dest.writeString(this.standardFieldName);
        dest.writeString(this.fieldValue);
    }

    public static final Creator<LocationItem> CREATOR = new Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(Parcel parcel) {
            return new LocationItem(parcel);
        }

        @Override
        public LocationItem[] newArray(int size) {
            return new LocationItem[size];
        }
    };

    public String toStringDebug() {
        return "LocationItem{" +
                "displayValue='" + displayValue + '\'' +
                ", fieldDisplayValue='" + fieldDisplayValue + '\'' +
                ", standardFieldName='" + standardFieldName + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                '}';
    }

    /**
     * Names only the first item the set's iterator returns, so with an unordered set the named
     * item depends on that order; an empty set gives "". Three items whose first is "Denver" yield
     * "Denver + 2 more".
     */
    public static String getLocationsLabel(Context context, Set<LocationItem> locationItems) {

        String locationDisplayValues = "";
        int itemCount = locationItems.size();

        if (itemCount > 0) {

            LocationItem firstLocation = locationItems.iterator().next();
            locationDisplayValues = firstLocation.getDisplayValue();

            // When the first item is a LocationItemExt that reports isMyLocation, the my_location
            // string replaces its display value.
            if (firstLocation instanceof LocationItemExt && ((LocationItemExt)firstLocation).isMyLocation()) {
                locationDisplayValues = context.getString(R.string.my_location);
            }

            if (itemCount > 1) {
                locationDisplayValues = String.format("%s + %s more", locationDisplayValues, itemCount - 1);
            }
        }
        return locationDisplayValues;
    }

}
