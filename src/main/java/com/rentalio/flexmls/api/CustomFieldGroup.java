/*
 * Gson model of a labelled group of custom fields, where the JSON "Fields" object is read into a
 * map from each property name to its Field value, left null when absent.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("unused")
public class CustomFieldGroup {

    @SerializedName("Label")
    private String label;

    @SerializedName("Fields")
    private Map<String, Field> fieldNameToFieldMap;

    public String getLabel() {
        return label;
    }

    public Map<String, Field> getFieldNameToFieldMap() {
        return fieldNameToFieldMap;
    }
}
