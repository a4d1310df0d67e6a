/*
 * Row for a rejected cart, with its title and icon taken from app resources and the rest from
 * StandardItem.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class NoInterestItem extends StandardItem {

    public NoInterestItem(ListingCart listingCart) {
        super(listingCart);
    }

    /**
     * The title is resolved through the main activity on each call.
     */
    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.portal_rejected);
    }

    @Override
    public int getIconId() {
        return R.drawable.portal_collections_icons_no_interest;
    }
}
