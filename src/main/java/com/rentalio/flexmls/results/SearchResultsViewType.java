/*
 * Ways a set of search results can be shown.
 */
package com.rentalio.flexmls.results;

public enum SearchResultsViewType {
    SUMMARY,
    GALLERY,
    MAP,
}
