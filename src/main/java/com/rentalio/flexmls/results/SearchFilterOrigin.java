package com.rentalio.flexmls.results;

/**
 * Where searches came from (created in App, loaded, etc).
 */
public enum SearchFilterOrigin {
    /**
     * MenuManager shows or hides result actions by these values.
     */
    IN_APP_CREATED,
    COLLECTION,
    SAVED_SEARCH,
    PROVIDED_SEARCH,
    ADDRESS,
    SELECTED_CART,
    HOT_SHEET, MLS_NUM, DO_NOT_CARE, LISTING_CATEGORY;
}
