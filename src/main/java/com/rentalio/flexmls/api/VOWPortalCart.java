/*
 * Names the listing carts of a VOW portal, each tied to the Android string resource used as its
 * display label.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.R;

public enum VOWPortalCart {
    Favorites(R.string.collections_saved),
    Possibilities(R.string.portal_possibilities),
    Recommended(R.string.portal_recommended),
    Rejects(R.string.collections_my_hidden),
    Removed(R.string.collections_agent_hidden);

    final public int displayNameId;

    VOWPortalCart(int displayNameId) {
        this.displayNameId = displayNameId;
    }
}
