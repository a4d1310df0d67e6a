package com.rentalio.flexmls.navigation;

import com.rentalio.flexmls.FlexMlsApplication;

/**
 * Util to expose some certain app data to tabs and their child fragments.
 */
public class NavUtil {

    public static Tab getTab(int index) {
        return TabHolder.instance().get(index);
    }

    /**
     * Compares by identity, so only the exact Tab constant held by the main activity matches.
     */
    public static boolean isCurrentTab(Tab tab) {
        return tab == FlexMlsApplication.getInstance().getMainActivity().getCurrentTab();
    }

}
