/*
 * Returns MLS statuses unchanged, with no merging, and builds the status filter from MLS status
 * values through ApiUtil.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.ListField;

import java.util.List;

public class SingleMlsStatusTranslator implements StatusTranslator {
    public String getStatusString(List<ListField> listFields) {
        return ApiUtil.mlsStatusEquals(listFields);
    }
    public List<ListField> normalizePropertyStatuses(List<ListField> mlsStatusList) {
        return mlsStatusList;
    }
}
