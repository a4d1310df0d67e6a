package com.rentalio.flexmls;

import com.rentalio.flexmls.listingactions.PortalAction;

/**
 * The portal cart toggles shared by the listing actions dialog and the listing action bars. Each
 * view id must be a CheckedTextView in the layout the action is set up on. The PortalAction
 * constructor hands its arguments on in the order BasePortalAction reads them: view id, off title,
 * on title, portal action, on colour.
 */
public class Constants {
	public static final PortalAction RECOMMEND_ACTION = new PortalAction(R.id.action_add_to_recommended_cart,
			R.string.listing_action_recommend_off, R.string.listing_action_recommend_on,
			Constant.PORTAL_ACTION_RECOMMEND, R.color.blue);
	/**
	 * Its own instance, since ListingActionUtil sets its off colour to white for the bottom bar.
	 */
	public static final PortalAction BOTTOM_RECOMMEND_ACTION = new PortalAction(R.id.action_add_to_recommended_cart,
			R.string.listing_action_recommend_off, R.string.listing_action_recommend_on,
			Constant.PORTAL_ACTION_RECOMMEND, R.color.blue);
	public static final PortalAction HIDE_ACTION = new PortalAction(R.id.action_add_to_removed_cart,
			R.string.listing_action_remove_off, R.string.listing_action_remove_on,
			Constant.PORTAL_ACTION_REMOVE, R.color.blue);
	public static final PortalAction SAVE_ACTION = new PortalAction(R.id.favorite_action,
			R.string.listing_action_favorite_off, R.string.listing_action_favorite_on,
			Constant.PORTAL_ACTION_FAVORITE, R.color.blue);
}
