/*
 * Acts as a row with no data: title and cart are null, and count and icon id are both -1.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.api.ListingCart;

public class SpacerItem implements ListingCartItem {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getCount() {
        return -1;
    }

    @Override
    public ListingCart getCart() {
        return null;
    }

    @Override
    public int getIconId() {
        return -1;
    }
}
