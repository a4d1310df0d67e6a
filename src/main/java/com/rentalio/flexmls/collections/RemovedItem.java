/*
 * Shows a listing cart as a row titled with the localized removed-collection string and the
 * removed icon, while count and cart still come from the wrapped cart.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class RemovedItem extends StandardItem {

    public RemovedItem(ListingCart listingCart) {
        super(listingCart);
    }

    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.portal_removed);
    }

    @Override
    public int getIconId() {
        return R.drawable.portal_collections_icons_removed;
    }
}
