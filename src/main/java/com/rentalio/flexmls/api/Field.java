/*
 * Models one listing field described by the API, with its type name, label, visibility by property
 * type, pick-list values and date-range defaults. It moves that data between three forms:
 * Gson-bound JSON fields, an Android Parcel, and a database row written as ContentValues and read
 * back from a Cursor. setNullValuesToDefault puts in empty strings, empty collections, false and 0
 * for missing values. It runs first in both the Parcel constructor and writeToParcel, so both
 * sides see the same non-null sequence. The dateDefaults map is the state shared by the date
 * getters, which fall back to fixed one-year and ten-year spans when it is empty.
 */
package com.rentalio.flexmls.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Field implements Parcelable {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(Field.class);

    /**
     * Pick-list values that setFieldList strips out as placeholders rather than real choices; the
     * match is exact and case-sensitive through List.contains.
     */
    private static final List<String> FILTERED_LIST_ITEMS = Arrays.asList("Select One", "Choose One");

    private String mlsId;

    private String fieldName;

    /**
     * Combined with fieldName by getFullyQualifiedFieldName, and the only input
     * hasBooleanOnlyGroupField passes to the DataManager.
     */
    private String fieldGroupName;

    @SerializedName(value = "ResourceUri")
    private String resourceUri;

    /**
     * Property types this field is visible for; getContentValues stores them as one comma-joined
     * column and initFromCursor splits them back.
     */
    @SerializedName(value = "MlsVisible")
    private String[] mlsVisiblePropertyTypes;

    @SerializedName(value = "Searchable")
    private boolean searchable;

    @SerializedName(value = "HasList")
    private boolean hasList;

    /**
     * Boxed, so it may be null after JSON binding; setNullValuesToDefault turns null into 0 before
     * writeToParcel unboxes it with writeInt.
     */
    @SerializedName(value = "MaxListSize")
    private Integer maxListSize;

    @SerializedName(value = "Type")
    private String type;

    @SerializedName(value = "MultiSelect")
    private Boolean multiSelect;

    @SerializedName(value = "Label")
    private String label;

    /**
     * Pick-list entries, parcelled as a typed list of ListField; getContentValues has no column
     * for them.
     */
    @SerializedName(value = "FieldList")
    private List<ListField> fieldList;

    /**
     * Keyed by FromQuantity, FromUnit, ToQuantity and ToUnit, the four entries the date getters,
     * getContentValues and initFromCursor read and write; quantities are held as strings and
     * parsed with Integer.valueOf when used.
     */
    @SerializedName(value = "Defaults")
    private Map<String, String> dateDefaults;

    /**
     * Parcelable support
     * Keep the order the same for field variables within the parcelling/unparcelling
     */

    protected Field(Parcel in) {
        // Defaults run first so fieldList is already an empty LinkedList when readTypedList fills
        // it below.
        setNullValuesToDefault();
        mlsId = in.readString();
        fieldName = in.readString();
        fieldGroupName = in.readString();
        resourceUri = in.readString();
        // The length written ahead of the array sizes the buffer that readStringArray fills, so it
        // must be read first; the two reads mirror the writeInt/writeStringArray pair in
        // writeToParcel.
        mlsVisiblePropertyTypes = new String[in.readInt()];
        in.readStringArray(mlsVisiblePropertyTypes);
        // Booleans travel as the strings "true"/"false" made by String.valueOf and come back
        // through Boolean.valueOf; any other text would read as false.
        searchable = Boolean.valueOf(in.readString());
        hasList = Boolean.valueOf(in.readString());
        maxListSize = in.readInt();
        type = in.readString();
        multiSelect = Boolean.valueOf(in.readString());
        label = in.readString();
        in.readTypedList(fieldList, ListField.CREATOR);
        dateDefaults = in.readHashMap(Field.class.getClassLoader());
    }

    public Field() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are replaced first because writeInt unboxes maxListSize and the length call
        // dereferences the array, and the Parcel constructor reads every slot back in exactly this
        // order.
        setNullValuesToDefault();
        dest.writeString(mlsId);
        dest.writeString(fieldName);
        dest.writeString(fieldGroupName);
        dest.writeString(resourceUri);
        dest.writeInt(mlsVisiblePropertyTypes.length);
        dest.writeStringArray(mlsVisiblePropertyTypes);
        dest.writeString(String.valueOf(searchable));
        dest.writeString(String.valueOf(hasList));
        dest.writeInt(maxListSize);
        dest.writeString(type);
        dest.writeString(String.valueOf(multiSelect));
        dest.writeString(label);
        dest.writeTypedList(fieldList);
        dest.writeMap(dateDefaults);
    }

    /**
     * Gives every reference field a non-null value: empty string for text, an empty array,
     * LinkedList or HashMap for collections, false for multiSelect and 0 for maxListSize. Fields
     * already set are left alone, so a second call changes nothing; searchable and hasList are
     * primitives and need no default.
     */
    public void setNullValuesToDefault() {
        if (mlsId == null) {
            mlsId = "";
        }
        if (fieldGroupName == null) {
            fieldGroupName = "";
        }
        if (resourceUri == null) {
            resourceUri = "";
        }
        if (type == null) {
            type = "";
        }
        if (label == null) {
            label = "";
        }
        if (mlsVisiblePropertyTypes == null) {
            mlsVisiblePropertyTypes = new String[]{};
        }
        if (fieldName == null) {
            fieldName = "";
        }
        if (multiSelect == null) {
            multiSelect = false;
        }
        if (dateDefaults == null) {
            dateDefaults = new HashMap<String, String>();
        }
        if (maxListSize == null) {
            maxListSize = 0;
        }
        if (fieldList == null) {
            fieldList = new LinkedList<ListField>();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android builds Field instances from a Parcel through this static CREATOR, which hands off to
     * the Parcel constructor, whose read order must stay in step with writeToParcel.
     */
    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Maps the raw type string onto FieldType by exact, case-sensitive enum name, e.g. "Decimal"
     * gives FieldType.Decimal. An unmatched name, the empty default included, makes valueOf throw;
     * the catch reports the account URI, MLS id, field name and requested type to Flurry as
     * INVALID_FIELD_TYPE and returns FieldType.Invalid instead of propagating.
     */
    public FieldType getFieldType() {
        try {
            return FieldType.valueOf(type);
        } catch (IllegalArgumentException e) {
            UserSession userSession = FlexMlsApplication.getInstance().getDataManager().getUserSession();
            ImmutableMap<String, String> metrics = ImmutableMap.of(
                    "account uri", userSession.getResourceUri(),
                    "mls_id", userSession.getMlsId(),
                    "field_name", getFieldName(),
                    "requested_type", type
            );
            FlurryUtil.logEvent(FlurryEvent.INVALID_FIELD_TYPE, metrics);
            return FieldType.Invalid;
        }
    }

    /**
     * Stores the enum's name, so getFieldType on the same object gives the same constant back.
     */
    public void setFieldType(FieldType fieldType) {
        type = fieldType.name();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getMlsVisiblePropertyTypes() {
        return mlsVisiblePropertyTypes;
    }

    public void setMlsVisiblePropertyTypes(String[] mlsVisiblePropertyTypes) {
        this.mlsVisiblePropertyTypes = mlsVisiblePropertyTypes;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /**
     * True only when fieldName exactly equals the ListAgentId standard name; isOfficeField below
     * does the same for ListOfficeId.
     */
    public boolean isMemberField() {
        return StandardFieldName.ListAgentId.name().equals(fieldName);
    }

    public boolean isOfficeField() {
        return StandardFieldName.ListOfficeId.name().equals(fieldName);
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public List<ListField> getFieldList() {
        return fieldList;
    }

    /**
     * Removes placeholder entries in place from the caller's list before keeping it, so the passed
     * list itself changes and must support iterator removal. Example: values Select One, Active,
     * Sold leave Active, Sold. A null argument is stored as null.
     */
    public void setFieldList(List<ListField> fieldList) {
        if (fieldList != null) {
            ListIterator<ListField> iter = fieldList.listIterator();
            while (iter.hasNext()) {
                ListField listField = iter.next();
                if (FILTERED_LIST_ITEMS.contains(listField.getValue())) {
                    iter.remove();
                }
            }
        }
        this.fieldList = fieldList;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldGroupName() {
        return fieldGroupName;
    }

    public void setFieldGroupName(String fieldGroupName) {
        this.fieldGroupName = fieldGroupName;
    }

    public boolean hasList() {
        return hasList;
    }

    public void setHasList(boolean hasList) {
        this.hasList = hasList;
    }

    public String getMlsId() {
        return mlsId;
    }


    public void setMlsId(String mlsId) {
        this.mlsId = mlsId;
    }

    /**
     * Unboxes multiSelect, so it relies on setNullValuesToDefault or setMultiSelect having given
     * it a value.
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Integer getMaxListSize() {
        return maxListSize;
    }

    public void setMaxListSize(Integer maxListSize) {
        this.maxListSize = maxListSize;
    }

    public Map<String, String> getDateDefaults() {
        return dateDefaults;
    }

    public void setDateDefaults(Map<String, String> dateDefaults) {
        this.dateDefaults = dateDefaults;
    }

    /**
     * Returns the database reference for fields
     * @return The {@link android.content.ContentValues} object for the field
     */
    public ContentValues getContentValues() {
        // Expects mlsVisiblePropertyTypes and dateDefaults to be non-null, as after
        // setNullValuesToDefault or initFromCursor. initFromCursor reads the boolean columns back
        // as ints and treats nonzero as true.
        ContentValues values = new ContentValues();
        values.put("mls_id", getMlsId());
        values.put("label", getLabel());
        values.put("searchable", isSearchable());
        values.put("type", getType());
        values.put("resource_uri", getResourceUri());
        values.put("resource_has_list", hasList());
        values.put("field_name", getFieldName());
        values.put("field_group_name", getFieldGroupName());
        values.put("multi_select", isMultiSelect());

        // Joins the property types with commas, e.g. A, B, C becomes "A,B,C"; an empty array
        // becomes the empty string.
        StringBuilder sb = new StringBuilder();
        String[] propertyTypes = getMlsVisiblePropertyTypes();
        if (propertyTypes.length > 0) {
            sb.append(propertyTypes[0]);
            for (int i = 1; i < propertyTypes.length; i++) {
                sb.append(",");
                sb.append(propertyTypes[i]);
            }
        }
        values.put("mls_visible", sb.toString());

        // Writes the four date defaults by position as quantity,unit,quantity,unit, e.g.
        // "6,months,0,days"; initFromCursor splits on commas and relies on this order. An empty
        // map stores the empty string, and a missing key is appended as the text "null".
        StringBuilder dateDefaultsBuilder = new StringBuilder();
        if (dateDefaults.size() > 0) {
            dateDefaultsBuilder.append(dateDefaults.get("FromQuantity"));
            dateDefaultsBuilder.append(",");
            dateDefaultsBuilder.append(dateDefaults.get("FromUnit"));
            dateDefaultsBuilder.append(",");
            dateDefaultsBuilder.append(dateDefaults.get("ToQuantity"));
            dateDefaultsBuilder.append(",");
            dateDefaultsBuilder.append(dateDefaults.get("ToUnit"));
        }
        values.put("date_defaults", dateDefaultsBuilder.toString());

        return values;
    }

    /**
     * Builds fields object from the cursor impl
     * @param cursor that contains the values to load from the query
     */
    public void initFromCursor(Cursor cursor) {
        // Reads back the columns written by getContentValues; maxListSize and fieldList have no
        // column and keep whatever this object already held.
        setMlsId(cursor.getString(cursor.getColumnIndex("mls_id")));
        setLabel(cursor.getString(cursor.getColumnIndex("label")));
        setSearchable(cursor.getInt(cursor.getColumnIndex("searchable")) != 0);
        setType(cursor.getString(cursor.getColumnIndex("type")));
        setResourceUri(cursor.getString(cursor.getColumnIndex("resource_uri")));
        setHasList(cursor.getInt(cursor.getColumnIndex("resource_has_list")) != 0);
        // The stored text is split on commas, so an empty column yields a one-element array
        // holding the empty string rather than an empty array.
        setMlsVisiblePropertyTypes(
                cursor.getString(cursor.getColumnIndex("mls_visible"))
                        .split(","));
        setFieldName(
                cursor.getString(cursor.getColumnIndex("field_name")));
        setFieldGroupName(
                cursor.getString(cursor.getColumnIndex("field_group_name")));
        setMultiSelect(
                cursor.getInt(cursor.getColumnIndex("multi_select")) != 0);

        // Build map from date defaults column
        String defaultsString = cursor.getString(
                cursor.getColumnIndex("date_defaults"));
        Map<String, String> dateDefaults = new HashMap<>(4);
        // Null or empty text leaves the map empty, which sends the date getters to their
        // fallbacks; otherwise positions 0 to 3 are read in the order getContentValues wrote them,
        // e.g. "6,months,0,days" gives FromQuantity 6 and FromUnit months.
        if (defaultsString != null && defaultsString.length() > 0) {
            String[] defaults = defaultsString.split(",");
            dateDefaults.put("FromQuantity", defaults[0]);
            dateDefaults.put("FromUnit", defaults[1]);
            dateDefaults.put("ToQuantity", defaults[2]);
            dateDefaults.put("ToUnit", defaults[3]);
        }
        setDateDefaults(dateDefaults);
    }

    public Date getDefaultDateFrom() {
        if (dateDefaults.isEmpty()) {
            GregorianCalendar pastYear = new GregorianCalendar(); // full 1 year ago from now
            pastYear.roll(Calendar.YEAR, -1);
            return pastYear.getTime();
        }
        // The quantity is negated so the start lies in the past: FromQuantity 6 with unit months
        // moves six months back from now.
        int from = Integer.valueOf(dateDefaults.get("FromQuantity"));
        String unit = dateDefaults.get("FromUnit");
        return getDefaultDate(-from, unit);
    }

    public Date getDefaultDateTo() {
        if (dateDefaults.isEmpty()) {
            GregorianCalendar pastYear = new GregorianCalendar(); // 10 years into future from now
            pastYear.roll(Calendar.YEAR, 10);
            return pastYear.getTime();
        }
        // ToQuantity is used as is, so 0 days gives the current moment and a positive value a
        // future date.
        int to = Integer.valueOf(dateDefaults.get("ToQuantity"));
        String unit = dateDefaults.get("ToUnit");
        return getDefaultDate(to, unit);
    }

    /**
     * Adds value units to the current time; the units "months", "years" and "days" map to MONTH,
     * YEAR and DATE.
     */
    private Date getDefaultDate(int value, String unit) {
        GregorianCalendar gc = new GregorianCalendar();
        int calendarField = 0;
        if ("months".equals(unit)) {
            calendarField = Calendar.MONTH;
        } else if ("years".equals(unit)) {
            calendarField = Calendar.YEAR;
        } else if ("days".equals(unit)) {
            calendarField = Calendar.DATE;
        }
        gc.add(calendarField, value);
        return gc.getTime();
    }

    /**
     * With no defaults this returns 1, and getDefaultDateUnitFrom returns "years", matching the
     * one-year-back fallback of getDefaultDateFrom.
     */
    public int getDefaultDateQuantityFrom() {
        if (dateDefaults.isEmpty()) {
            return 1;
        }
        return Integer.valueOf(dateDefaults.get("FromQuantity"));
    }

    public String getDefaultDateUnitFrom() {
        if (dateDefaults.isEmpty()) {
            return "years";
        }
        return dateDefaults.get("FromUnit");
    }

    public String getFullyQualifiedFieldName() {
        return FullFieldName.generateFullyQualifiedName(getFieldName(), getFieldGroupName());
    }

    /**
     * Asks the application's DataManager whether this field's group is a boolean-only group; the
     * answer depends on the group name alone.
     */
    public boolean hasBooleanOnlyGroupField() {
        return FlexMlsApplication.getInstance().getDataManager().isBooleanOnlyGroup(getFieldGroupName());
    }

    @Override
    public String toString() {
        return "Field{" +
                "mlsId='" + mlsId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldGroupName='" + fieldGroupName + '\'' +
                ", resourceUri='" + resourceUri + '\'' +
                ", mlsVisiblePropertyTypes=" + Arrays.toString(mlsVisiblePropertyTypes) +
                ", searchable=" + searchable +
                ", hasList=" + hasList +
                ", maxListSize=" + maxListSize +
                ", type='" + type + '\'' +
                ", multiSelect=" + multiSelect +
                ", label='" + label + '\'' +
                ", fieldList=" + fieldList +
                ", dateDefaults=" + dateDefaults +
                '}';
    }

    public static enum Type {

        Character,

        Shape
    }

}
