/*
 * Defines the five main tabs as shared constants and orders them in the singleton's tab array.
 * Each tab pairs an icon selector, a title string, a fragment class and a listing provider URI.
 * The array order sets the pager's page positions, and NavUtil.getTab indexes into it.
 */
package com.rentalio.flexmls.navigation;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.provider.ListingProviderCollections;
import com.rentalio.flexmls.api.provider.ListingProviderContacts;
import com.rentalio.flexmls.api.provider.ListingProviderHotSheet;
import com.rentalio.flexmls.api.provider.ListingProviderMore;
import com.rentalio.flexmls.api.provider.ListingProviderSearch;
import com.rentalio.flexmls.collections.CollectionsFragment;
import com.rentalio.flexmls.contacts.ContactsFragment;
import com.rentalio.flexmls.hotsheet.HotSheetFragment;
import com.rentalio.flexmls.more.MoreFragment;
import com.rentalio.flexmls.search.SearchFragment;

/**
 * Keeps references to main tabs (NOT sub-tabs!). Only one instance per app.
 */
public class TabHolder extends BaseTabHolder {

    /**
     * Because these are static, each tab and its cached fragment are shared across the whole
     * process, not owned by a holder instance.
     */
    public static final Tab SEARCH = new Tab(R.drawable.tab_search_icon_selector, R.string.search,
            SearchFragment.class, ListingProviderSearch.CONTENT_URI);

    public static final Tab HOT_SHEET = new Tab(R.drawable.tab_hot_sheet_icon_selector, R.string.hot_sheet,
            HotSheetFragment.class, ListingProviderHotSheet.CONTENT_URI);

    public static final Tab CONTACTS = new Tab(R.drawable.tab_contacts_icon_selector, R.string.contacts,
            ContactsFragment.class, ListingProviderContacts.CONTENT_URI);

    public static final Tab COLLECTIONS = new Tab(R.drawable.tab_collections_icon_selector, R.string.collections,
            CollectionsFragment.class, ListingProviderCollections.CONTENT_URI);

    public static final Tab MORE = new Tab(R.drawable.tab_more_icon_selector, R.string.more,
            MoreFragment.class, ListingProviderMore.CONTENT_URI);

    /**
     * Protected, so code outside this package and its subclasses gets the holder only through
     * BaseTabHolder.instance().
     */
    protected TabHolder() {
        tabs = new Tab[]{
                SEARCH,
                HOT_SHEET,
                CONTACTS,
                COLLECTIONS,
                MORE
        };
    }

    /**
     * None of the main tabs asks for the action bar to be hidden.
     */
    @Override
    public boolean shouldHideActionBar() {
        return false;
    }
}
