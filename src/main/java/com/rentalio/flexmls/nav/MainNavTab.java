/*
 * Defines the five main navigation tabs in display order, each pairing a default fragment class
 * with a listings cache content URI. Each constant also carries a View assigned through setView,
 * and findByView maps a clicked view back to its tab by comparing view ids. Because enum constants
 * are single shared instances, that View is state shared by all code using the enum. Every tab
 * needs its view set before findByView runs, since the lookup reads the id of each tab's view.
 */
package com.rentalio.flexmls.nav;

import android.net.Uri;
import android.view.View;

import com.rentalio.flexmls.api.provider.ListingProviderCollections;
import com.rentalio.flexmls.api.provider.ListingProviderHotSheet;
import com.rentalio.flexmls.api.provider.ListingProviderMore;
import com.rentalio.flexmls.api.provider.ListingProviderPeople;
import com.rentalio.flexmls.api.provider.ListingProviderSearch;
import com.rentalio.flexmls.collections.CartsFragment;
import com.rentalio.flexmls.hotsheet.HotSheetFragment;
import com.rentalio.flexmls.more.MoreFragment;
import com.rentalio.flexmls.people.PeopleFragment;
import com.rentalio.flexmls.search.SearchFragment;
import com.rentalio.flexmls.util.GeneralUtil;

public enum MainNavTab {
    SEARCH(SearchFragment.class, ListingProviderSearch.CONTENT_URI),
    HOT_SHEET(HotSheetFragment.class, ListingProviderHotSheet.CONTENT_URI),
    COLLECTIONS(CartsFragment.class, ListingProviderCollections.CONTENT_URI),
    PEOPLE(PeopleFragment.class, ListingProviderPeople.CONTENT_URI),
    MORE(MoreFragment.class, ListingProviderMore.CONTENT_URI);

    private static final String LOG_TAG = GeneralUtil.logTagForClass(MainNavTab.class);

    /**
     * Mutable and unset until setView is called; it is not part of the constant's constructor
     * data.
     */
    private View view;

    /**
     * Scans the tabs in declaration order and returns the first one whose view id equals the given
     * view's id, or null when none matches.
     */
    public static MainNavTab findByView(final View tabView) {
        MainNavTab result = null;
        for (final MainNavTab tab : MainNavTab.values()) {
            if (tab.getView().getId() == tabView.getId()) {
                result = tab;
                break;
            }
        }
        return result;
    }

    private final Class defaultFragmentClass;
    private final Uri listingsCacheProvider;

    MainNavTab(final Class defaultFragmentClass, final Uri listingsCacheProvider) {
        this.defaultFragmentClass = defaultFragmentClass;
        this.listingsCacheProvider = listingsCacheProvider;
    }

    /**
     * The position is the declaration index, e.g. SEARCH is 0 and COLLECTIONS is 2, so reordering
     * the constants changes every tab's position.
     */
    public final int getPosition() {
        return ordinal();
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public Class getFragmentClass() {
        return defaultFragmentClass;
    }

    public Uri getListingsCacheProvider() {
        return listingsCacheProvider;
    }
}
