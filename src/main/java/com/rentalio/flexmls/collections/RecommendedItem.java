/*
 * Shows a listing cart as a row titled with the localized recommended-collection string and the
 * agent icon, while count and cart still come from the wrapped cart.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class RecommendedItem extends StandardItem {

    public RecommendedItem(ListingCart listingCart) {
        super(listingCart);
    }

    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.portal_recommended);
    }

    @Override
    public int getIconId() {
        return R.drawable.collections_icons_agent;
    }
}
