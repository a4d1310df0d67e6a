/*
 * Shows a listing cart as a row titled with the localized saved-collection string and the saved
 * icon, while count and cart come from the wrapped cart.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class SavedItem extends StandardItem {

    public SavedItem(ListingCart listingCart) {
        super(listingCart);
    }

    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.collections_saved);
    }

    @Override
    public int getIconId() {
        return R.drawable.collections_icons_saved;
    }
}
