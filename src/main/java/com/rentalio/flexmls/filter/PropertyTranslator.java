/*
 * Contract for building a property filter string and normalizing a list of property types.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.PropertyType;

import java.util.List;

public interface PropertyTranslator {
    String getPropertyFilterString(List<PropertyType> propertyTypes);
    List<PropertyType> normalizePropertyTypes(List<PropertyType> mlsPropertyTypes);
}
