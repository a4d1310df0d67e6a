package com.rentalio.flexmls.api;

import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class ListingTracking.
 */
public class ListingTracking {

	////////////////////////////////////////////////////////
	// Static
	////////////////////////////////////////////////////////

	public static final String LISTING_ID = "list_id";
	public static final String VIEWED_LISTINGS = "viewed_listings";
	public static final String TYPE = "type";
	public static final String USER_ID = "user_id";

	public static final String PORTAL = "portal";
	public static final String PRIVATE = "private";

	////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////

	/** The listing id. */
	@SerializedName(LISTING_ID)
	private String listingId;

	/** The set of viewed listings. */
	@SerializedName(VIEWED_LISTINGS)
	private String viewedListings;

	/** The type. */
	@SerializedName(TYPE)
	private String type;

	/** The current user id. */
	@SerializedName(USER_ID)
	private String userId;

	/**
	 * Instantiates a new listing tracking.
	 * 
	 * @param listingId
	 *            the listing id
	 * @param viewedListings
	 *            the set of viewed listings
	 * @param type
	 *            the type
	 * @param userId
	 *            the current user id
	 */
	public ListingTracking(final String listingId, final Set<String> viewedListings, final String type,
			final String userId) {

		this.listingId = listingId;
		// Ids are joined in the set's iteration order; {"a","b"} becomes "a,b", and an empty set
		// gives "".
		this.viewedListings = Joiner.on(",").join(viewedListings);
		this.type = type;
		this.userId = userId;
	}

	/**
	 * Gets the parameter map.
	 * 
	 * @return the parameter map
	 */
	public Map<String, String> getParameterMap() {

		// The keys match the SerializedName constants, so form parameters carry the same names as
		// the JSON fields. Null values are put as they are.
		Map<String, String> parms = new HashMap<String, String>(4);
		parms.put("list_id", listingId);
		parms.put("viewed_listings", viewedListings);
		parms.put("type", type);
		parms.put("user_id", userId);
		return parms;
	}
}
