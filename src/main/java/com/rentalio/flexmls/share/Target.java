package com.rentalio.flexmls.share;

public enum Target {
    /**
     * Share a single listing.
     */
    LISTING,

    /**
     * Share a listing cart loaded by its id.
     */
    COLLECTION,

    /**
     * Share a given set of listing ids.
     */
    SELECTED_CART,

    /**
     * Share a saved search.
     */
    SAVED_SEARCH,

    /**
     * NativeShare has no case for this, so sharing it does nothing.
     */
    NEW_SEARCH
}
