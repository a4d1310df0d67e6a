package com.rentalio.flexmls.api;

import com.rentalio.flexmls.common.FullFieldName;
import com.google.gson.annotations.SerializedName;

/**
 * One field in a group of api/v1/fields/order. Name is the field's name; when the field stands for
 * a custom field, OriginalCustomField names that custom field. Stored back as JSON with plain Gson.
 */
public class FieldOrderItem {
    @SerializedName("Domain")
    private String domain;

    @SerializedName("GroupField")
    private String groupField;

    @SerializedName("Field")
    private String name;

    @SerializedName("OriginalCustomField")
    private String originalCustomField;

    @SerializedName("Type")
    private String type;

    public String getName() {
        return name;
    }

    public String getGroupField() {
        return groupField;
    }

    public String getOriginalCustomField() {
        return originalCustomField;
    }

    /**
     * A missing or unknown type gives Invalid.
     */
    public FieldType getFieldType() {
        try {
            return type == null ? FieldType.Invalid : FieldType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return FieldType.Invalid;
        }
    }

    /**
     * Same form as SearchTemplateField: the bare name for the StandardFields domain or an empty
     * group, else "Group"."Field".
     */
    public String getFullyQualifiedFieldName() {
        return FullFieldName.generateFullyQualifiedName(name, groupField, domain);
    }
}
