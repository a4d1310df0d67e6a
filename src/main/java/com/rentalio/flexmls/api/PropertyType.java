/*
 * Describes one property type together with the set of codes it answers to. supportsCode and
 * supportsCodes test against that set, not against the single code field. Gson writes Code
 * straight into the field without calling setCode, so after parsing, the set holds only what
 * setCode or a parcel adds. The Parcel constructor and writeToParcel carry every field, including
 * the collected codes.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A property type of api/v1/propertytypes. The fields name, code and propertyClass are read by
 * reflection under these names, so they must not be renamed. setCode also collects every code it
 * is given, so a type merged from several MLS types (MultiMlsPropertyTranslator) supports all of
 * them while getCode gives the last. Equality uses name and code; toString is the name.
 */
public class PropertyType implements Parcelable {
    @SerializedName("Name")
    private String name;

    @SerializedName("Code")
    private String code;

    @SerializedName("PropertyClass")
    private String propertyClass;

    @SerializedName("RentalCalendar")
    private boolean rentalCalendar;

    /**
     * Has no SerializedName and is set by callers through setMlsDatabaseId.
     */
    private String mlsDatabaseId;

    /**
     * Keeps codes in the order given and drops repeats. Calling setCode with A, then B, then A
     * leaves the set as A, B, while getCode gives A.
     */
    private Set<String> mlsCodes = new LinkedHashSet<>();

    public PropertyType() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private PropertyType(Parcel in) {
        name = in.readString();
        code = in.readString();
        propertyClass = in.readString();
        // The boolean travels as an int, where 1 means true.
        rentalCalendar = in.readInt() != 0;
        mlsDatabaseId = in.readString();
        List<String> codes = new ArrayList<>();
        // Copied into the existing set, so the order that writeToParcel wrote is kept.
        in.readStringList(codes);
        mlsCodes.addAll(codes);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        // A null code is added too, after which supportsCode(null) returns true.
        mlsCodes.add(code);
    }

    public String getPropertyClass() {
        return propertyClass;
    }

    public void setPropertyClass(String propertyClass) {
        this.propertyClass = propertyClass;
    }

    public boolean isRentalCalendar() {
        return rentalCalendar;
    }

    public void setRentalCalendar(boolean rentalCalendar) {
        this.rentalCalendar = rentalCalendar;
    }

    public String getMlsDatabaseId() {
        return mlsDatabaseId;
    }

    public void setMlsDatabaseId(String mlsDatabaseId) {
        this.mlsDatabaseId = mlsDatabaseId;
    }

    public Collection<String> getAllMlsCodes() {
        // Returns the live set, so changes made by a caller change what supportsCode sees.
        return mlsCodes;
    }

    public boolean supportsCode(String code) {
        return mlsCodes.contains(code);
    }

    /**
     * True when at least one of the codes is supported.
     */
    public boolean supportsCodes(List<String> codes) {
        // Stops at the first supported code; an empty list gives false.
        for (String c : codes) {
            if (supportsCode(c)) {
                return true;
            }
        }
        return false;
    }

    public boolean supportsCodes(String[] codes) {
        return supportsCodes(Arrays.asList(codes));
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PropertyType other = (PropertyType) o;
        // Only name and code are compared, so two merged types with the same name and last code
        // are equal even when their collected code sets differ.
        return (name != null ? name.equals(other.name) : other.name == null)
                && (code != null ? code.equals(other.code) : other.code == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Built from the same two fields as equals, so equal types hash alike.
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(propertyClass);
        dest.writeInt(rentalCalendar ? 1 : 0);
        dest.writeString(mlsDatabaseId);
        // Copied into a list because Parcel writes string lists, not sets; the constructor turns
        // it back into a set.
        dest.writeStringList(new ArrayList<>(mlsCodes));
    }

    public static final Parcelable.Creator<PropertyType> CREATOR = new Parcelable.Creator<PropertyType>() {
        @Override
        public PropertyType createFromParcel(Parcel in) {
            return new PropertyType(in);
        }

        @Override
        public PropertyType[] newArray(int size) {
            return new PropertyType[size];
        }
    };
}
