/*
 * Builds a filter expression string that limits listings to those tied to the current account, by
 * company, office, member or MLS id, and then narrows them by listing status. Both entry points
 * build the account clause the same way. If the system search settings hold an off-market range,
 * they split the clause into an on-market part and a date-limited off-market part; otherwise they
 * AND on a plain status clause. Field metadata and the list of possible statuses come from the
 * application's data manager, so the application must be running when either method is called.
 */
package com.rentalio.flexmls.filter;

import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountFilterBuilder {
    /**
     * Selected statuses whose standard status is in this list go to the on-market branch of
     * buildOffMarketClause; every other selected status goes to the branch limited by status
     * change date.
     */
    private static final List<StandardStatusName> ACTIVE_STATUSES =
        Arrays.asList(
                StandardStatusName.Active,
                StandardStatusName.ActiveUnderContract,
                StandardStatusName.Pending
        );

    private static final String LOG_TAG = GeneralUtil.logTagForClass(AccountFilterBuilder.class);

    /**
     * Role fields that a member id is matched against; only those the data manager reports as
     * searchable end up in the clause.
     */
    private static final String[] AGENT_IDS = {
            StandardFieldName.ListAgentId.name(),
            StandardFieldName.CoListAgentId.name(),
            StandardFieldName.BuyerAgentId.name(),
            StandardFieldName.CoBuyerAgentId.name()
    };

    private static final String[] OFFICE_IDS = {
            StandardFieldName.ListOfficeId.name(),
            StandardFieldName.CoListOfficeId.name(),
            StandardFieldName.BuyerOfficeId.name(),
            StandardFieldName.CoBuyerOfficeId.name()
    };

    /**
     * Only the listing side is covered at company level, so there are no buyer-side company fields
     * here.
     */
    private static final String[] COMPANY_IDS = {
            StandardFieldName.ListCompanyId.name(),
            StandardFieldName.CoListCompanyId.name()
    };

    private AccountInfo accountInfo;
    private SystemSearchInfo systemSearchInfo;

    /**
     * A null systemSearchInfo is replaced below, so later reads of the search settings never see
     * null.
     */
    public AccountFilterBuilder(AccountInfo accountInfo, SystemSearchInfo systemSearchInfo) {
        this.accountInfo = accountInfo;
        this.systemSearchInfo = systemSearchInfo;
        // In case we don't get one
        if(this.systemSearchInfo == null) {
            this.systemSearchInfo = new SystemSearchInfo();
            this.systemSearchInfo.setMyListingsDefaultMlsStatus(new String[] {
                    StandardStatusName.Active.name(),
                    StandardStatusName.Pending.name(),
                    StandardStatusName.ActiveUnderContract.name()
            });
        }
    }

    /**
     * Joins "Field Eq 'id'" for each searchable field with OR inside one pair of parentheses, for
     * example ids "42" with searchable ListAgentId and BuyerAgentId gives "(ListAgentId Eq '42' OR
     * BuyerAgentId Eq '42')"; if no field is searchable the result is "()".
     */
    private static String buildOrClauseForIds(String id, String[] fieldNames) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");

        List<Field> searchableFields = new ArrayList<Field>();
        int index = 0;

        for(String fname : fieldNames) {
            Field f = FlexMlsApplication.getInstance().getDataManager().getField(fname);
            if(f != null && f.isSearchable()) {
                searchableFields.add(f);
            }
        }

        for(Field field : searchableFields) {
            builder.append(field.getFieldName());
            builder.append(" ");
            builder.append("Eq");
            builder.append(" '");
            builder.append(id);
            builder.append("'");
            index++;
            // index counts the fields written so far, so OR goes only between terms and never
            // after the last one.
            if(index != searchableFields.size()) {
                builder.append(" ");
                builder.append("OR");
                builder.append(" ");
            }
        }

        builder.append(")");
        return builder.toString();
    }

    /**
     * Uses accountInfo.getId() as the id at every level, and throws IllegalStateException for
     * UNKNOWN after logging it.
     */
    public String buildFilterClause() {
        String result = "";
        switch(accountInfo.getLevel()) {
            case COMPANY:
                result = buildOrClauseForIds(accountInfo.getId(), COMPANY_IDS);
                break;
            case OFFICE:
                result = buildOrClauseForIds(accountInfo.getId(), OFFICE_IDS);
                break;
            case MEMBER:
                result = buildOrClauseForIds(accountInfo.getId(), AGENT_IDS);
                break;
            case MLS:
                // Build a filter based on the MLS id
                result = String.format("(%s %s '%s')",
                        StandardFieldName.MlsId.name(), "Eq", accountInfo.getId());
                break;
            case UNKNOWN:
                Log.e(LOG_TAG, String.format("No clue how to deal with user type %s", accountInfo.getUserType()));
                throw new IllegalStateException();
        }

        // Check the system search settings
        if(systemSearchInfo.getOffMarketListingsRange() != null &&
                !systemSearchInfo.getOffMarketListingsRange().isEmpty()) {
            // A non-empty off-market range replaces the whole result with the combined on-market
            // and off-market clause, which already contains the status terms, so no plain status
            // clause is added.
            result = buildOffMarketClause(result, systemSearchInfo.getOffMarketListingsRange());
        }
        else {
            // When no status is selected this is empty and the account clause is returned
            // unchanged.
            String statusClause = buildStatusOnlyClause();
            if (!statusClause.isEmpty()) {
                result = String.format("%s %s %s", result, "AND", statusClause);
            }
        }
        return result;
    }


    /**
     * Uses the account's own level; build(level) can be called with a different one.
     */
    public String build() {
        return build(accountInfo.getLevel());
    }

    /**
     * Unlike buildFilterClause, the company, office and MLS cases use the account's company,
     * office and MLS ids, so a caller can widen the scope beyond its own level. A level not
     * handled in the switch, such as UNKNOWN, leaves the account part as an empty string instead
     * of throwing.
     */
    public String build(BaseAccountInfo.Level level) {
        String result = "";
        switch(level) {
            case COMPANY:
                result = buildOrClauseForIds(accountInfo.getCompanyId(), COMPANY_IDS);
                break;
            case OFFICE:
                result = buildOrClauseForIds(accountInfo.getOfficeId(), OFFICE_IDS);
                break;
            case MEMBER:
                result = buildOrClauseForIds(accountInfo.getId(), AGENT_IDS);
                break;
            case MLS:
                result = String.format("(%s %s '%s')",
                        StandardFieldName.MlsId.name(), "Eq", accountInfo.getMlsId());
                break;
        }

        // Check the system search settings
        if(systemSearchInfo.getOffMarketListingsRange() != null &&
                !systemSearchInfo.getOffMarketListingsRange().isEmpty()) {
            result = buildOffMarketClause(result, systemSearchInfo.getOffMarketListingsRange());
        }
        else {
            String statusClause = buildStatusOnlyClause();
            if (!statusClause.isEmpty()) {
                result = String.format("%s %s %s", result, "AND", statusClause);
            }
        }
        return result;
    }

    /**
     * Returns the data manager's property statuses whose value is in the configured default MLS
     * status list, in the data manager's order. Iterating the possible statuses means a value
     * listed twice in the settings still yields one entry.
     */
    private List<ListField> filterStatuses() {
        List<ListField> viableStatuses = FlexMlsApplication.getInstance().getDataManager().getMyPropertyStatuses();
        List<ListField> result = new LinkedList<ListField>();
        List<String> selectedStatuses = Arrays.asList(systemSearchInfo.getMyListingsDefaultMlsStatus());
        // If these are empty, just grab active, pending and withdrawn statuses
        if(selectedStatuses.isEmpty()) {
            // Arrays.asList returns a fixed-size list, so a fresh ArrayList is needed before the
            // fallback values can be added.
            selectedStatuses = new ArrayList<String>();
            StandardStatusName[] mustHaves = {
                    StandardStatusName.Active,
                    StandardStatusName.Pending,
                    StandardStatusName.Withdrawn
            };
            for(ListField field : viableStatuses) {
                for(StandardStatusName standardStatus : mustHaves) {
                    // Matches on the standard status name but collects the status value, because
                    // the loop below compares values.
                    if(standardStatus.name().equals(field.getStandardStatus())) {
                        selectedStatuses.add(field.getValue());
                    }
                }
            }
        }
        for (ListField item : viableStatuses) {
            if (selectedStatuses.contains(item.getValue())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Produces "MlsStatus Eq " followed by the selected statuses' name properties, each quoted
     * with ' and separated by commas. It returns an empty string when nothing is selected so
     * callers can skip the AND.
     */
    private String buildStatusOnlyClause() {
        StringBuilder builder = new StringBuilder();

        List<ListField> selectedStatuses = filterStatuses();
        if (!selectedStatuses.isEmpty()) {
            builder.append(StandardFieldName.MlsStatus);
            builder.append(" ");
            builder.append("Eq");
            builder.append(" ");
            builder.append(GeneralUtil.createDelimitedListViaReflection(selectedStatuses, "'", "name", ","));
        }
        return builder.toString();
    }

    /**
     * Builds "((base AND (MlsStatus Eq on-market)) OR (base AND (MlsStatus Eq off-market AND
     * StatusChangeDate Ge Unit(-Qty) )))", bracketed whole so that a clause joined after it with AND
     * (a drawn shape) binds both parts. Off-market listings therefore match only if their status
     * changed within the range. For example, FromUnit "days" with FromQuantity "30" gives
     * "StatusChangeDate Ge days(-30)". A missing key is appended as "null".
     */
    private String buildOffMarketClause(String baseClause, Map<String, String> timeRange) {
        // Statuses are split by their standard status with spaces removed, and the display name is
        // collected. Enum valueOf throws IllegalArgumentException for a value that matches no
        // StandardStatusName constant.
        List<ListField> selectedStatuses = filterStatuses();
        List<String> activeStatuses = new ArrayList<String>();
        List<String> offMarketStatuses = new ArrayList<String>();
        for (ListField item : selectedStatuses) {
            if (ACTIVE_STATUSES.contains(StandardStatusName.valueOf(item.getStandardStatusNoSpaces()))) {
                activeStatuses.add(item.getName());
            } else {
                offMarketStatuses.add(item.getName());
            }
        }
        // With no selected statuses the base clause is returned without any status restriction.
        if (activeStatuses.isEmpty() && offMarketStatuses.isEmpty()) {
            return baseClause;
        }
        StringBuilder builder = new StringBuilder();
        if (!activeStatuses.isEmpty()) {
            builder.append("(");
            builder.append(baseClause);
            builder.append(" ");
            builder.append("AND");
            builder.append(" ");
            builder.append("(");
            builder.append(StandardFieldName.MlsStatus);
            builder.append(" ");
            builder.append("Eq");
            builder.append(" ");
            builder.append(GeneralUtil.createDelimitedList(activeStatuses, "'", ","));
            builder.append("))");
        }
        // OR is written only when both halves are present; otherwise the single half stands alone
        // inside the outer parentheses.
        if (!activeStatuses.isEmpty() && !offMarketStatuses.isEmpty()) {
            builder.append(" ");
            builder.append("OR");
            builder.append(" ");
        }
        if (!offMarketStatuses.isEmpty()) {
            builder.append("(");
            builder.append(baseClause);
            builder.append(" ");
            builder.append("AND");
            builder.append(" ");
            builder.append("(");
            builder.append(StandardFieldName.MlsStatus);
            builder.append(" ");
            builder.append("Eq");
            builder.append(" ");
            builder.append(GeneralUtil.createDelimitedList(offMarketStatuses, "'", ","));
            builder.append(" ");
            builder.append("AND");
            builder.append(" ");
            builder.append(StandardFieldName.StatusChangeDate.name());
            builder.append(" ");
            builder.append("Ge");
            builder.append(" ");
            builder.append(timeRange.get("FromUnit"));
            builder.append("(-");
            builder.append(timeRange.get("FromQuantity"));
            builder.append(") ");
            builder.append("))");
        }
        return "(" + builder + ")";
    }
}
