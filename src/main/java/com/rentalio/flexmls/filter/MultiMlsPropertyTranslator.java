/*
 * Collapses MLS-specific property types into one entry per property class, kept in first-seen
 * order, and filters on property class through ApiUtil.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.PropertyType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiMlsPropertyTranslator implements PropertyTranslator {
    public String getPropertyFilterString(List<PropertyType> propertyTypes) {
        return ApiUtil.propertyClassEquals(propertyTypes);
    }
    /**
     * The first type seen for a class supplies the database id, and the class doubles as the name.
     * The rental-calendar flag becomes true if any member has it, and the code ends up as the last
     * member's. Example: codes A and C in class X, with only C on a rental calendar, give one X
     * entry with code C and the flag set.
     */
    public List<PropertyType> normalizePropertyTypes(List<PropertyType> mlsPropertyTypes) {
        Map<String, PropertyType> normalizedPropertyTypes = new LinkedHashMap<>();
        for (PropertyType existing : mlsPropertyTypes) {
            PropertyType pt;
            if (normalizedPropertyTypes.containsKey(existing.getPropertyClass())) {
                pt = normalizedPropertyTypes.get(existing.getPropertyClass());
            } else {
                pt = new PropertyType();
                pt.setMlsDatabaseId(existing.getMlsDatabaseId());
                pt.setName(existing.getPropertyClass());
                pt.setPropertyClass(existing.getPropertyClass());
            }
            if (!pt.isRentalCalendar()) {
                pt.setRentalCalendar(existing.isRentalCalendar());
            }
            pt.setCode(existing.getCode());
            normalizedPropertyTypes.put(existing.getPropertyClass(), pt);
        }
        return new ArrayList<>(normalizedPropertyTypes.values());
    }
}
