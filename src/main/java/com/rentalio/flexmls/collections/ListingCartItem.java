/*
 * Contract that every collections list row meets: title, count, icon and backing cart.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.api.ListingCart;

public interface ListingCartItem {

    String getTitle();

    int getCount();

    int getIconId();

    ListingCart getCart();
}
