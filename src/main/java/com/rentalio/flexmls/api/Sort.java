package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.common.FullFieldName;
import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom sort from api/v1/searchtemplates/sorts?_expand=Fields. Its fields, in order, give the
 * _orderby string, e.g. Fields CurrentPrice Descending then City Ascending give
 * "-CurrentPrice,+City". Fields is present only when expanded.
 */
public class Sort {
    private static final String ASCENDING = "Ascending";
    private static final String DESCENDING = "Descending";

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Fields")
    private List<SortField> fields;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * True when there is at least one field, every sort type is Ascending or Descending and every
     * field is known in this MLS's field metadata, the test SearchTemplate applies to its fields.
     */
    public boolean validateFields() {
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        for (SortField field : fields) {
            if (!ASCENDING.equals(field.getSortType()) && !DESCENDING.equals(field.getSortType())) {
                return false;
            }
            Field known = FlexMlsApplication.getInstance().getDataManager().getField(getFullyQualifiedName(field));
            if (known == null || known.getMlsId() == null || known.getMlsId().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Call validateFields first; a field whose type is not Descending is written ascending.
     */
    public String getOrderByString() {
        List<String> parts = new ArrayList<>();
        for (SortField field : fields) {
            parts.add((DESCENDING.equals(field.getSortType()) ? "-" : "+") + getFullyQualifiedName(field));
        }
        return Joiner.on(',').join(parts);
    }

    private static String getFullyQualifiedName(SortField field) {
        return FullFieldName.generateFullyQualifiedName(field.getFieldName(), field.getGroupField(), field.getDomain());
    }
}
