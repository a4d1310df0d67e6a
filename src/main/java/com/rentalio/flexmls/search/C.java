/*
 * Collects the fixed strings and defaults the search code relies on: fragment tags and bundle
 * keys, location service names, filter query keywords and operators, date patterns and the user
 * type and level names used for permissions.
 */
package com.rentalio.flexmls.search;

import com.rentalio.flexmls.api.DistanceUnit;

/**
 * Constants shared by the search screens.
 */
public class C {

    /**
     * Alternation tries ", " before " " and ",", so splitting "Main, St" gives ["Main", "St"];
     * with "," first the match would stop at the comma and leave an empty token before the space.
     */
    public static final String COMMA_SPACE_REGEX = ", | |,";

    /**
     * The string values, not the constant names, are what get stored or looked up, so changing a
     * value changes the tag or key itself.
     */
    public static final String RESULTS_FRAGMENT = "results_fragment";
    public static final String SEARCH_LAUNCH_FRAGMENT = "search_launch_fragment";
    public static final String SEARCH_ADDRESS = "search_address";
    public static final String SEARCH_NEARBY = "search_nearby";
    public static final String SEARCH_MLS = "search_mls";
    public static final String SAVED_SEARCHES = "saved_searches";
    public static final String SEARCH_TEMPLATES = "search_templates";

    public static final String ACCOUNT_ID = "account_id";
    public static final String CONTACT_ID = "contact_id";

    // address search
    public static final String ADDRESS = "Address";
    public static final String CHECKED_MLS_IDS = "mCheckedMlsIds";

    public static final String CURRENT_VIEW_TYPE = "current_view_type";

    public static final String LOCATION_SERVICE_CITY = "City";
    public static final String LOCATION_SERVICE_COUNTY = "County";
    public static final String LOCATION_SERVICE_ZIP_CODE = "Zip Code";
    public static final String LOCATION_SERVICE_STATE_PROVINCE = "State/Province";
    public static final String LOCATION_SERVICE_AREA = "Area";
    public static final String LOCATION_SERVICE_CITY_TOWN_CODE = "City/Town Code";
    public static final String LOCATION_SERVICE_GEO_AREA = "Geo Area";

    /**
     * These two are not final, so any code can reassign them at runtime; as written the default
     * radius is one mile.
     */
    public static DistanceUnit DEFAULT_RADIUS_UNIT = DistanceUnit.MILE;
    public static float DEFAULT_RADIUS_QUANTITY = 1;

    public static final String BOOLEAN_YES = "Yes";
    public static final String BOOLEAN_NO = "No";

    /**
     * Patterns in SimpleDateFormat syntax; the quoted 'T' is a literal, and the hot sheet
     * variant's Z appends a numeric zone offset such as -0700.
     */
    public static final String SPARK_FILTER_DATE_PATTERN = "yyyy-MM-dd";
    public static final String SPARK_FILTER_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String SPARK_FILTER_HOT_SHEET_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Filled positionally by String.format: the first needs five arguments, the secondary one six.
     */
    public static final String SPARK_FILTER_RELATIVE_DATE_FORMAT = "%s %s %s %s(%s)";
    public static final String SPARK_FILTER_RELATIVE_DATE_SECONDARY_FORMAT = "%s (%s %s %s(%s) %s)";
    public static final String FILTER_STRING_FIELD_NAME_RADIUS = "Radius";
    public static final String FILTER_STRING_FIELD_NAME_BOUNDARY = "Location";

    public static final String SPARQL_NULL = "NULL";

    public static final String SPARKQL_NOT = "NOT";
    public static final String SPARKQL_AND = "AND";
    public static final String SPARKQL_OR = "OR";
    public static final String SPARKQL_BETWEEN = "Bt";
    public static final String SPARKQL_GREATER_EQUAL = "Ge";
    public static final String SPARKQL_EQUAL = "Eq";
    public static final String SPARKQL_LESSER_EQUAL = "Le";

    /**
     * String.format with this pattern and two names wraps each name in double quotes and joins
     * them with a dot, giving "Table"."Field" for the inputs Table and Field.
     */
    public static final String FILTER_STRING_PATTERN_FULL_FIELD_NAME = "\"%s\".\"%s\"";


    public static final String SPARKQL_TRUE = "true";
    public static final String SPARKQL_FALSE = "false";

    // permissions
    public static final String USER_TYPE_COMPANY = "Company";
    public static final String USER_TYPE_OFFICE = "Office";
    public static final String USER_TYPE_MEMBER = "Member";
    public static final String USER_TYPE_MLS = "Mls";
    public static final String USER_TYPE_CONTACT = "Contact";

    /**
     * Each level string equals the user type string of the same name; there is no Contact level.
     */
    public static final String USER_LEVEL_COMPANY = "Company";
    public static final String USER_LEVEL_OFFICE = "Office";
    public static final String USER_LEVEL_MEMBER = "Member";
    public static final String USER_LEVEL_MLS = "Mls";

    /**
     * Names of the location items for a radius or a boundary in a search query.
     */
    public static final String LOCATION_ITEM_NAME_RADIUS = "LocationItemNameRadius";
    public static final String LOCATION_ITEM_NAME_BOUNDARY = "LocationItemNameBoundary";

}
