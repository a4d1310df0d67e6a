/*
 * Binds ListingProvider to contacts_listings.db under its own authority, so contact-related cached
 * listings stay in their own database file.
 */
package com.rentalio.flexmls.api.provider;

import android.content.UriMatcher;
import android.net.Uri;

public class ListingProviderContacts extends ListingProvider {

	private static final String BASE_URI = "com.rentalio.flexmls.ListingProviderContacts";

	public static final Uri CONTENT_URI = Uri.parse("content://" + BASE_URI + "/listings");

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Registers just the collection path; a URI with a trailing row id is NO_MATCH and delete
		// returns 0.
		URI_MATCHER.addURI(BASE_URI, "listings", LISTINGS);
	}

	private static final String DB_NAME = "contacts_listings.db";

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	protected String getDbName() {
		return DB_NAME;
	}
}
