/*
 * Maps each listing status to the standard field holding the date that status took effect, so
 * callers can look up which date belongs to a given status. Deleted carries no date field.
 */
package com.rentalio.flexmls.api;

public enum StandardStatusName {

    Active(StandardFieldName.OnMarketDate),
    ActiveUnderContract(StandardFieldName.OnMarketDate),
    ComingSoon(StandardFieldName.OnMarketDate),
    Pending(StandardFieldName.PendingDate),
    Closed(StandardFieldName.CloseDate),
    Expired(StandardFieldName.ExpirationDate),
    Withdrawn(StandardFieldName.WithdrawDate),
    Canceled(StandardFieldName.CancelDate),
    Deleted(null),
    Hold(StandardFieldName.HoldDate);

    private final StandardFieldName standardDateField;

    StandardStatusName(StandardFieldName standardDateField) {
        this.standardDateField = standardDateField;
    }

    public StandardFieldName getStandardDateField() {
        return standardDateField;
    }

    /**
     * Returns "" for Deleted, the only constant with no date field, so the result is never null.
     */
    public String getStandardDateFieldNameOrBlank() {
        return standardDateField == null ? "" : standardDateField.name();
    }
}
