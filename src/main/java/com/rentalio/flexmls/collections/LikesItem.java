/*
 * Row for a likes cart with its title and icon from app resources; the count and cart come from
 * StandardItem.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class LikesItem extends StandardItem {

    public LikesItem(ListingCart listingCart) {
        super(listingCart);
    }

    /**
     * The title is resolved through the main activity on each call.
     */
    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.portal_possibilities);
    }

    @Override
    public int getIconId() {
        return R.drawable.portal_collections_icons_like;
    }
}
