package com.rentalio.flexmls.api;

/**
 * Used for resolving types of fields
 */
public enum FieldType {
    Boolean,
    Character,
    Date,
    Datetime,
    Decimal,
    Integer,
    /**
     * Returned by Field.getFieldType when the type string matches no other constant.
     */
    Invalid
}
