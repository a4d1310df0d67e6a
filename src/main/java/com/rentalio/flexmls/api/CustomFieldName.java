/*
 * Fixed set of custom field names, some with spaces in their wire names, used to tell whether a
 * field name refers to a currency value.
 */
package com.rentalio.flexmls.api;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public enum CustomFieldName {

    ListPrice("ListPrice"),
    OriginalListPrice("OriginalListPrice"),
    SpecialsInst("Specials Inst"),
    SpecialsUnpd("Specials Unpd"),
    TaxAmount("TaxAmount");

    private String name;

    CustomFieldName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Matches against each constant's getName value and not its enum name, case-sensitively, so
    // "Specials Inst" returns true but "SpecialsInst" returns false. A null argument returns false
    // because equals(null) is false.
    public static boolean isCurrencyCustomField(String fieldName) {

        CustomFieldName[] customFieldNames = {ListPrice, OriginalListPrice, SpecialsInst, SpecialsUnpd, TaxAmount};

        for (CustomFieldName customFieldName : customFieldNames) {

            if (customFieldName.getName().equals(fieldName)) {

                return true;
            }
        }

        return false;
    }
}
