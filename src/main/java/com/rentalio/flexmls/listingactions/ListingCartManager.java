package com.rentalio.flexmls.listingactions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.util.TaskListener;

import java.util.List;

/**
 * Looks up carts by name and lets PortalAction objects set up their views for a set of listings.
 *
 */
public class ListingCartManager {

    /**
     * The list of ListingIds that this cart manager is responsible for.
     */
    private List<String> listingIds;

    /**
     * The activity that consumes this Cart Manager.
     */
    private FragmentActivity activity;

    /**
     * The view that we will use to placing items into.
     */
    private View parentView;

    /**
     * The list and views are stored as given, not copied, so later changes to the list are seen by
     * setupCart.
     */
    public ListingCartManager(List<String> listingIds, FragmentActivity activity, View parentView) {
        this.listingIds = listingIds;
        this.activity = activity;
        this.parentView = parentView;
    }

    public List<String> getListingIds() {
        return listingIds;
    }

    /**
     * Looks up the cart by name and always hands the result to the action, even when the lookup
     * fails. In that case data may be null, which PortalAction treats as "no cart".
     */
    public void setupCart(final PortalAction portalAction, final String cartName, final TaskListener<Bundle> taskListener,
                          final ResultsOrigin resultsOrigin) {
        CartUtil.getCartByName(cartName, new TaskListener<ListingCart>() {
            @Override
            public void finish(boolean success, ListingCart data) {
                portalAction.setupView(listingIds, data, activity, parentView, taskListener, resultsOrigin);
            }
        }, false);
    }
}
