/*
 * A single row that stands for several hidden carts. The first cart goes to StandardItem, and
 * later ones are added with addCart.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiddenItem extends StandardItem {

    /**
     * Holds every grouped cart, including the first.
     */
    private List<ListingCart> carts = new ArrayList<ListingCart>();

    public HiddenItem(ListingCart listingCart) {
        super(listingCart);
        carts.add(listingCart);
    }

    @Override
    public String getTitle() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(R.string.collections_hidden);
    }

    public void addCart(ListingCart cart) {
        carts.add(cart);
    }

    public List<ListingCart> getCarts() {
        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(carts);
    }

    /**
     * Returns -1, so the adapter hides the count and a click on this row is still let through.
     */
    @Override
    public int getCount() {
        return -1;
    }

    @Override
    public int getIconId() {
        return R.drawable.collections_icons_hide;
    }
}
