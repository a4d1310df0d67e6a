/*
 * Keeps one ContactCartHelper per navigation tab in a process-wide singleton, keyed by the main
 * activity's current tab index and created lazily on first request. The whole map is written to
 * and read back from a Bundle, so the helpers survive recreation of the activity.
 */
package com.rentalio.flexmls.listingactions;

import android.os.Bundle;
import android.util.SparseArray;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.navigation.TabHolder;

public class ContactCartHelperFactory {

    private static final String ARG_KEY_CONTACT_CART_HELPER = "contact_cart_helper";

    private static ContactCartHelperFactory INSTANCE = new ContactCartHelperFactory();
    private SparseArray<ContactCartHelper> agentHelperMap;

    public static synchronized ContactCartHelperFactory getInstance() {
        return INSTANCE;
    }

    public ContactCartHelper getHelper() {

        if (agentHelperMap == null) {
            // The tab count only sets the initial capacity; indexes beyond it still work.
            agentHelperMap = new SparseArray<>(TabHolder.instance().size());
        }

        // The key is whichever tab is current at call time, so the same call returns a different
        // helper after the user switches tabs.
        int currentTabIndex = FlexMlsApplication.getInstance().getMainActivity().getCurrentTabIndex();
        ContactCartHelper contactCartHelper = agentHelperMap.get(currentTabIndex);
        if (contactCartHelper == null) {
            contactCartHelper = new ContactCartHelper();
            agentHelperMap.put(currentTabIndex, contactCartHelper);
        }
        return contactCartHelper;
    }

    public void saveState(Bundle outState) {
        // Called for its side effect: the map exists, with an entry for the current tab, before it
        // is written.
        getHelper();
        outState.putSparseParcelableArray(ARG_KEY_CONTACT_CART_HELPER, agentHelperMap);
    }

    public void restoreFromState(Bundle savedInstanceState) {
        // Replaces the whole map; if the bundle lacks the key, the map becomes null and the next
        // getHelper call starts a new empty one.
        agentHelperMap = savedInstanceState.getSparseParcelableArray(ARG_KEY_CONTACT_CART_HELPER);
    }
}
