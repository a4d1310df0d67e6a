/*
 * Publishes changes to the selected collection to the rest of the app. Each badge refresh posts
 * the current count to the collections tab badge and announces the change on the default event
 * bus. It then passes the current filter to the results helper tied to the collections tab.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.events.SelectedCollectionChangeEvent;
import com.rentalio.flexmls.events.TabBarBadgeEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.results.SearchFilterOrigin;

import org.greenrobot.eventbus.EventBus;

public class SelectedCollection extends BaseSelectedCollection {

    @Override
    public void updateSelectedListingBadge() {
        EventBus.getDefault().post(new TabBarBadgeEvent(getCount(), TabHolder.COLLECTIONS));
        EventBus.getDefault().post(new SelectedCollectionChangeEvent());

        // The helper is looked up by the member-collections origin together with the collections
        // tab's index, so it is the one behind that tab's results.
        ViewResultsHelper helper = ViewResultsHelperFactory.getInstance().getHelper(
                ResultsOrigin.MEMBER_COLLECTIONS,
                FlexMlsApplication.getInstance().getMainActivity().getIndexForTab(TabHolder.COLLECTIONS));
        // Only a helper whose results were built from the selected cart gets the new filter; a
        // helper showing results from any other origin keeps its own filter string.
        if (SearchFilterOrigin.SELECTED_CART == helper.getFilterOrigin()) {
            helper.setSimpleFilterString(getFilter());
        }
    }
}
