/*
 * Lists the per-listing portal actions, each pairing an "off" and an "on" title string resource
 * with the action key that ContactsDialogFragment.invokePortalAction compares against.
 */
package com.rentalio.flexmls.listingactions;

import com.rentalio.flexmls.R;

public enum ListingAction {

    FAVORITE(R.string.listing_action_favorite_off, R.string.listing_action_favorite_on, "portal_action_favorite"),
    LIKE(R.string.listing_action_like_off, R.string.listing_action_like_on, "portal_action_like"),
    DISLIKE(R.string.listing_action_dislike_off, R.string.listing_action_dislike_on, "portal_action_dislike"),
    RECOMMEND(R.string.listing_action_recommend_off, R.string.listing_action_recommend_on, "portal_action_recommend"),
    REMOVE(R.string.listing_action_remove_off, R.string.listing_action_remove_on, "portal_action_remove");

    public final int offTitleId;
    public final int onTitleId;
    /**
     * Passed as the "portal_action" value; each key maps to one VOWPortalCart there.
     */
    public final String portalAction;

    ListingAction(int offTitleId, int onTitleId, String portalAction) {
        this.offTitleId = offTitleId;
        this.onTitleId = onTitleId;
        this.portalAction = portalAction;
    }
}
