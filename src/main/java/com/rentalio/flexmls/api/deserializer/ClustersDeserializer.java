/*
 * Converts a listing-clusters API response into a ClustersResult. deserialize reads the optional
 * Boundary string and the required Clusters array, and passes each array entry to getCluster.
 * getCluster reads the count, any embedded listings built by getListing, a WKT Location whose type
 * picks a Point, Linestring or Polygon, and a Centroid point cut from between its parentheses.
 * getListing fills only a subset of listing fields, and reuses the static helpers of
 * DeserializerUtil, ListingUtil and ListingDeserializer, so clustered listings get the same
 * address lines, quick details and price fallback as fully deserialized ones.
 */
package com.rentalio.flexmls.api.deserializer;

import android.util.Log;

import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.ClustersResult;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.map.Linestring;
import com.rentalio.flexmls.map.Point;
import com.rentalio.flexmls.map.Polygon;
import com.rentalio.flexmls.map.Shape;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * de-serializes listing clusters
 */
public class ClustersDeserializer implements JsonDeserializer<ClustersResult> {

	private static final String LOG_TAG = ClustersDeserializer.class.getSimpleName();


	@Override
	public ClustersResult deserialize(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {

		JsonObject json = element.getAsJsonObject();
		ClustersResult clusters = new ClustersResult();
		
		JsonElement boundary = json.get("Boundary");

		// A missing or JSON null Boundary is only logged, and the result keeps its initial boundary.
		if (boundary == null || boundary.isJsonNull()) {
			Log.w(LOG_TAG, "API /listings/clusters returned null Boundary");
		} else {
			clusters.setBoundary(boundary.getAsString());
		}
		
		
		// Clusters is required: JsonObject.get returns null for a missing key, so this call then
		// throws NullPointerException. An empty array only logs a warning and yields a result with
		// no clusters.
		JsonArray clusterArray = json.get("Clusters").getAsJsonArray();
		if (clusterArray.size() == 0) {
			Log.w(LOG_TAG, "API /listings/clusters returned 0 Clusters");
		}		
		
		for (JsonElement clusterElement : clusterArray) {

			// Each array entry must be a JSON object, or getAsJsonObject throws.
			Cluster cluster = getCluster(clusterElement.getAsJsonObject());
			clusters.add(cluster);
		}
		
		return clusters;
	}
	
	private Cluster getCluster(JsonObject json) {
		Cluster cluster = new Cluster();
		
		// Count is read as a string and then parsed, so both the JSON number 12 and the string
		// "12" give 12. A value such as "12.0" throws NumberFormatException.
		cluster.setCount(Integer.valueOf(json.get("Count").getAsString()));

		// add Listings if present
		JsonElement listings = json.get("Listings");
		// Listings is optional, and a value that is not an array is ignored, leaving the cluster
		// without listings.
		if (listings != null && listings.isJsonArray()) {
			for (JsonElement listingElement : listings.getAsJsonArray()) {
				Listing listing = getListing(listingElement.getAsJsonObject());
				cluster.add(listing);
			}
		}
		
		
		
		// parse out the location
		String locationWKT = json.get("Location").getAsString();
		
		// location stays null unless the type is point, linestring or polygon, so radius,
		// rectangle and any unrecognized type all pass null to setLocation.
		Shape location = null;
		String geometryType = Shape.getType(locationWKT);

		if ("point".equals(geometryType)) {
			location = new Point(0, 0);
			location.parseExpression(locationWKT);

		} else if ("linestring".equals(geometryType)) {
			location = new Linestring();
			location.parseExpression(locationWKT);

		} else if ("polygon".equals(geometryType)) {
			location = new Polygon();
			location.parseExpression(locationWKT);

		} else if ("radius".equals(geometryType)) {
			// radius and rectangle shapes are not parsed

		} else if ("rectangle".equals(geometryType)) {

		}

		cluster.setLocation(location);
		
		// parse out the centroid
		
		// Centroid is in WKT format.
		// Example:  "Point (-109.458641726115 25.7533629227984)"
		// TODO: use an existing library so this is more robust
		String pointWKT = json.get("Centroid").getAsString();
		
		// coordinates lie between the parentheses
		int searchStart = pointWKT.indexOf("(") + 1;
		// For "Point (-109.45 25.75)", searchStart is the index just after '(' and searchEnd is
		// the index of ')', so the substring is "-109.45 25.75".
		int searchEnd = pointWKT.indexOf(")");

		// A missing '(' makes indexOf return -1, so searchStart is 0 and the test fails. A missing
		// ')', one before '(', or an empty "()" fails the second test. In each of these cases the
		// centroid is left unset.
		if (searchStart > 0 && searchEnd > searchStart) {
			Point centroid = Point.valueOf(pointWKT.substring(searchStart, searchEnd));
			cluster.setCentroid(centroid);
		}
		
		return cluster;
	}

	private Listing getListing(JsonObject json) {
		Listing listing = new Listing();
		// Id and StandardFields are required here; a missing key throws NullPointerException.
		listing.setId(json.get("Id").getAsString());
		
		JsonObject standardFields = json.get("StandardFields").getAsJsonObject();
		
		// The price falls back from CurrentPrice to ListPriceLow and then to ListPriceHigh, as
		// getCurrentPrice does.
		listing.setCurrentPrice(DeserializerUtil.getCurrentPrice(standardFields));
		listing.setPropertyTypeCode(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PropertyType));
		listing.setLatitude(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.Latitude));
		listing.setLongitude(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.Longitude));
		listing.setContingencyCode(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ContingencyCode));
		listing.setStatus(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.MlsStatus));
		listing.setStandardStatus(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.StandardStatus));
		listing.setPhotosJson(DeserializerUtil.getPhotosJson(standardFields));
		listing.setAddressLineOne(ListingUtil.getAddressLineOne(standardFields));
		listing.setAddressLineTwo(ListingDeserializer.getAddressLineTwo(standardFields));
		listing.setQuickDetails(ListingDeserializer.getQuickDetails(standardFields));
				
		return listing;
	}

}
