/*
 * Passes property types through unchanged, returning the same list, and builds the property filter
 * from property type values through ApiUtil.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.PropertyType;

import java.util.List;

public class SingleMlsPropertyTranslator implements PropertyTranslator {
    public String getPropertyFilterString(List<PropertyType> propertyTypes) {
        return ApiUtil.propertyTypeEquals(propertyTypes);
    }
    public List<PropertyType> normalizePropertyTypes(List<PropertyType> mlsPropertyTypes) {
        return mlsPropertyTypes;
    }
}
