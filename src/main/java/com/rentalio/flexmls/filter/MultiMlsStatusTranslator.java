/*
 * Merges statuses from several MLS feeds into one ListField per standard status, kept in
 * first-seen order, and builds the status filter from standard statuses through ApiUtil.
 */
package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.ListField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMlsStatusTranslator implements StatusTranslator{
    public String getStatusString(List<ListField> listFields) {
        return ApiUtil.standardStatusEquals(listFields);
    }
    /**
     * The first status seen supplies value, operator, checked state and database id, and its
     * standard status also becomes the name and label. Later duplicates only add their appliesTo
     * entries, merged through a HashSet that drops repeats and keeps no order. Example: two Active
     * entries applying to r1 and r2 give one Active entry applying to both.
     */
    public List<ListField> normalizePropertyStatuses(List<ListField> mlsStatusList) {
        Map<String, ListField> normalizedStatusMap = new LinkedHashMap<>();
        for (ListField existing : mlsStatusList) {
            ListField status;
            if (normalizedStatusMap.containsKey(existing.getStandardStatus())) {
                status = normalizedStatusMap.get(existing.getStandardStatus());
                Set<String> appliesTo = new HashSet<>(existing.getAppliesTo());
                appliesTo.addAll(status.getAppliesTo());
                status.setAppliesTo(new ArrayList<>(appliesTo));
            } else {
                status = new ListField();
                status.setName(existing.getStandardStatus());
                status.setMlsDatabaseId(existing.getMlsDatabaseId());
                status.setValue(existing.getValue());
                status.setStandardStatus(existing.getStandardStatus());
                status.setBooleanOperator(existing.getBooleanOperator());
                status.setLabel(existing.getStandardStatus());
                status.setChecked(existing.isChecked());
                status.setAppliesTo(existing.getAppliesTo());
            }
            normalizedStatusMap.put(existing.getStandardStatus(), status);
        }
        return new ArrayList<>(normalizedStatusMap.values());
    }
}
