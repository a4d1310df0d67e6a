/*
 * Contract for building a status filter string and normalizing an MLS status list.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.ListField;

import java.util.List;

public interface StatusTranslator {
    String getStatusString(List<ListField> listFields);
    List<ListField> normalizePropertyStatuses(List<ListField> mlsStatusList);
}
