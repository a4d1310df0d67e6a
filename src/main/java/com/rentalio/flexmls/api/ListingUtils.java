/*
 * Static helpers that build listing queries, run them asynchronously and hand the results to a
 * ListingHandler callback. Query methods send failures to the shared ApiUtil error handler with
 * the main activity. On success they pass only the result list on. The remaining helpers merge
 * listing details, map property type codes to classes, and order listings by price.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.map.Point;
import com.rentalio.flexmls.map.Shape;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListingUtils {

	public static final String LOG_TAG = "";

	/**
	 * Called only on success; a failed request never reaches it.
	 */
	public static interface ListingHandler {
		void onListingsFetched(List<Listing> listings);
	}
	
	/**
	 * Fetches one listing by id with its photos expanded, applying the given filter.
	 */
	public static void getListing(String filter, String listingId, final ListingHandler handler) {
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("_expand", "Photos");
		queryMap.put("_filter", filter);
		
		FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(queryMap, listingId, new Callback<SparkResponse<Listing>>(){

			@Override
			public void failure(RetrofitError error) {
				ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
			}

			@Override
			public void success(SparkResponse<Listing> listingBundle, Response arg1) {
				List<Listing> listings = listingBundle.getResponseData().getResults();
				handler.onListingsFetched(listings);
			}});
	}
	
	/**
	 * Adds a location clause to the filter when one is given. Results are ordered by ascending
	 * CurrentPrice and limited to one page.
	 */
	public static void getListings(String filter, Shape location, int page, final ListingHandler handler) {
		String locationExpr = "";
		if (location instanceof Point) {
			double latitude = ((Point) location).getLatitude();
			double longitude = ((Point) location).getLongitude();
			// Example: filter "A" with a point at 10.5, -20.25 becomes "A AND Radius Eq
			// 10.5,-20.25,0.01"; the radius is always the fixed 0.01.
			locationExpr = " AND Radius Eq " + latitude + "," + longitude + ",0.01";
		} else if (location != null) {
			locationExpr = " AND Location Eq " + location.getExpression();
		}
		
		if (!locationExpr.isEmpty()) {
			filter += locationExpr;
		}
		
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("_expand", "Photos");
		queryMap.put("_filter", filter);
		// The "+" prefix sorts ascending by price.
		queryMap.put("_orderby", "+" + StandardFieldName.CurrentPrice.name());
		queryMap.put("_page", String.valueOf(page));
		
		FlexMlsServiceFactory.instance().getEmissaryApiService().getListings(queryMap, new Callback<SparkResponse<Listing>>(){

			@Override
			public void failure(RetrofitError error) {
				ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
				
			}

			@Override
			public void success(SparkResponse<Listing> listingBundle, Response arg1) {
				List<Listing> listings = listingBundle.getResponseData().getResults();
				handler.onListingsFetched(listings);
				
			}});
		
	}
	
	/**
	 * Copies property class, both address lines and quick details from the first listing with the
	 * same id. It then removes that listing from the list, so the caller's list shrinks by one.
	 * Removing inside the for-each is followed at once by break, so iteration never continues over
	 * the modified list. If no id matches, nothing changes.
	 */
	public static void mergeListingInfo(Listing mergedListing, List<Listing> listings) {
		for (Listing listing : listings) {
			if (mergedListing.getId().equals(listing.getId())) {
				mergedListing.setPropertyTypeClass(listing.getPropertyTypeClass());
				mergedListing.setAddressLineOne(listing.getAddressLineOne());
				mergedListing.setAddressLineTwo(listing.getAddressLineTwo());
				mergedListing.setQuickDetails(listing.getQuickDetails());
				listings.remove(listing);
				break;
			}
		}
	}
	
	/**
	 * Linear search of the data manager's property types. It returns the class of the first
	 * matching code, or an empty string when none matches.
	 */
	public static String propertyTypeCodeToClass(String propertyTypeCode) {
		List<PropertyType> propertyTypes = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		for (PropertyType propertyType : propertyTypes) {
			if (propertyType.getCode().equals(propertyTypeCode)) {
				return propertyType.getPropertyClass();
			}
		}
		return "";
	}
	
	/**
	 * Orders listings by ascending current price; equal prices compare as zero.
	 */
	public static class ListingCurrentPriceComparator implements Comparator<Listing> {
		@Override
		public int compare(Listing lhs, Listing rhs) {
			double lhsCurrentPrice = lhs.getCurrentPrice();
			double rhsCurrentPrice = rhs.getCurrentPrice();
			return lhsCurrentPrice < rhsCurrentPrice ? -1 : 
				(lhsCurrentPrice == rhsCurrentPrice ? 0 : 
					1);
		}
	}
}
