/*
 * Supplies listing ids by mapping the list given to the constructor, in order, to each listing's
 * id; the list is held by reference and read on every call.
 */
package com.rentalio.flexmls.common;

import com.rentalio.flexmls.api.Listing;

import java.util.ArrayList;
import java.util.List;

public class BaseListingIdSupplier implements
    ListingIdSupplier {
  private List<Listing> listings;

  public BaseListingIdSupplier(List<Listing> listings) {
    this.listings = listings;
  }

  @Override
  public ArrayList<String> getListingIds() {
    ArrayList<String> listingIds = new ArrayList<String>(listings.size());
    for (Listing listing : listings) {
      listingIds.add(listing.getId());
    }
    return listingIds;
  }
}
