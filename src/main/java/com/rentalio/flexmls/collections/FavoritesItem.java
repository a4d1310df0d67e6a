/*
 * Row for a favorites cart that takes its title and icon from app resources rather than from the
 * cart; everything else comes from StandardItem.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

public class FavoritesItem extends StandardItem {

    public FavoritesItem(ListingCart listingCart) {
        super(listingCart);
    }

    /**
     * The title is resolved through the main activity each time it is read.
     */
    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.portal_favorites);
    }

    @Override
    public int getIconId() {
        return R.drawable.portal_collections_icons_favorite;
    }
}
