package com.rentalio.flexmls.util;

import com.rentalio.flexmls.navigation.Tab;
import com.rentalio.flexmls.navigation.TabHolder;

/**
 * Flurry logging helpers, adding navigation events for the app's own tabs.
 *
 */
public class FlurryUtil extends BaseFlurryUtil {

    /***
     * Start the timed navigation event for the given tab.
     * @param newTab
     */
    protected static void startNavEvent(Tab newTab) {
        // A null tab is ignored, so a change with no previous tab only starts the new event.
        if (newTab == null ) {
            return;
        } else if (newTab == TabHolder.HOT_SHEET) {
            BaseFlurryUtil.startTimedEvent(FlurryEvent.NAV_HOT_SHEET);
        } else if (newTab == TabHolder.CONTACTS) {
            BaseFlurryUtil.startTimedEvent(FlurryEvent.NAV_CONTACTS);
        } else if (newTab == TabHolder.COLLECTIONS) {
            BaseFlurryUtil.startTimedEvent(FlurryEvent.NAV_COLLECTIONS);
        } else {
            // Other tabs fall back to the base class, which handles only MORE and SEARCH.
            BaseFlurryUtil.startNavEvent(newTab);
        }
    }

    /***
     * End the timed navigation event for the given tab.
     * @param oldTab
     */
    protected static void endNavEvent(Tab oldTab) {
        if (oldTab == null) {
            return;
        } else if (oldTab == TabHolder.HOT_SHEET) {
            BaseFlurryUtil.endTimedEvent(FlurryEvent.NAV_HOT_SHEET);
        } else if (oldTab == TabHolder.CONTACTS) {
            BaseFlurryUtil.endTimedEvent(FlurryEvent.NAV_CONTACTS);
        } else if (oldTab == TabHolder.COLLECTIONS) {
            BaseFlurryUtil.endTimedEvent(FlurryEvent.NAV_COLLECTIONS);
        }  else {
            BaseFlurryUtil.endNavEvent(oldTab);
        }
    }

}
