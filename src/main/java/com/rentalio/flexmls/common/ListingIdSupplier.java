/*
 * Single-method contract: implementers return an ArrayList of listing ID strings.
 */
package com.rentalio.flexmls.common;

import java.util.ArrayList;

public interface ListingIdSupplier {
    public ArrayList<String> getListingIds();
}
