/*
 * Wraps one ListingCart as a list row. Title and count are read from the cart on every call, so
 * they follow later changes to it. Every cart gets the custom-collection icon unless a subclass
 * overrides getIconId.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class StandardItem implements ListingCartItem{
    protected ListingCart listingCart;

    public StandardItem(ListingCart listingCart) {
        this.listingCart = listingCart;
    }

    @Override
    public String getTitle() {
        return listingCart.getName();
    }

    @Override
    public int getCount() {
        return listingCart.getListingCount();
    }

    @Override
    public ListingCart getCart() {
        return listingCart;
    }

    @Override
    public int getIconId() {
        return R.drawable.portal_collections_icons_custom;
    }
}
