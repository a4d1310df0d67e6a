/*
 * Names the fifteen entry points a result list can start from, from collections and hotsheets to
 * searches, quick-launch shortcuts, newsfeeds and listing categories.
 */
package com.rentalio.flexmls.filter;

/**
 * Enumerates where results were initialized from
 */
public enum ResultsOrigin {
    MEMBER_COLLECTIONS,
    CONTACT_COLLECTIONS,
    MEMBER_LISTINGS,
    HOTSHEET,
    MY_LISTINGS,
    MLS_NUMBER_SEARCH,
    MEMBER_SEARCH,
    ADVANCED_ADDRESS_SEARCH,
    SIMPLE_ADDRESS_SEARCH,
    NEW_SEARCH,
    QUICK_LAUNCH_EXISTING_SEARCH,
    QUICK_LAUNCH_NEW_SEARCH,
    QUICK_LAUNCH_LISTING_DETAIL,
    CONTACT_NEWSFEED,
    LISTING_CATEGORY
}
