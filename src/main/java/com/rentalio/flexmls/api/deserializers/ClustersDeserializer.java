/*
 * Gson deserializer that turns a clusters reply into a ClustersResult. It reads the boundary
 * expression, then each cluster's count, listings, location shape and centroid. Listings are built
 * with only id, price, property type code, coordinates, status and photos. They are read through
 * DeserializerUtils, so missing or null fields become empty strings, zero prices or empty photo
 * arrays.
 */
package com.rentalio.flexmls.api.deserializers;

import android.util.Log;

import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.ClustersResult;
import com.rentalio.flexmls.api.Listing;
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

public class ClustersDeserializer implements JsonDeserializer<ClustersResult> {

	private static final String LOG_TAG = ClustersDeserializer.class.getSimpleName();

	@Override
	public ClustersResult deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jObject = json.getAsJsonObject();
		ClustersResult clustersResult = new ClustersResult();
		
		JsonElement jeBoundary = jObject.get("Boundary");
		// A JSON null boundary is only logged, and the result is left without one.
		if (jeBoundary.isJsonNull()) {
			Log.w(LOG_TAG, "API /listings/clusters returned null Boundary");
		} else {
			String boundaryExpr = jeBoundary.getAsString();
			clustersResult.setBoundary(boundaryExpr);
		}
		
		JsonArray jArray = jObject.get("Clusters").getAsJsonArray();
		// An empty cluster array is logged but still yields a valid, empty result.
		if (jArray.size() == 0) {
			Log.w(LOG_TAG, "API /listings/clusters returned 0 Clusters");
		}
		
		for (JsonElement jElement : jArray) {
			Cluster cluster = getCluster(jElement.getAsJsonObject());
			clustersResult.add(cluster);
		}
		
		return clustersResult;
	}

	/**
	 * Builds one Cluster from its JSON object. Count, Location and Centroid must be present, while
	 * Listings is optional.
	 */
	public Cluster getCluster(JsonObject jObject) {
		Cluster cluster = new Cluster();
		String stringValue;
		
		// Count is read as a string and then parsed, so both 12 and "12" give 12.
		stringValue = jObject.get("Count").getAsString();
		cluster.setCount(Integer.valueOf(stringValue));
		
		
		JsonElement jElement = jObject.get("Listings");
		// A missing or non-array Listings leaves the cluster with no listings.
		if (jElement != null && jElement.isJsonArray()) {
			JsonArray jArray = jElement.getAsJsonArray();
			for (JsonElement element : jArray) {
				Listing listing = getListing(element.getAsJsonObject());
				cluster.add(listing);
			}
		}
		
		stringValue = jObject.get("Location").getAsString();
		Shape location = null;
		// The shape type decides which Shape to build. Radius, rectangle and any unrecognised type
		// leave the location null.
		String type = Shape.getType(stringValue);
		if ("point".equals(type)) {
			// The point starts at zero coordinates and is then given the expression to parse.
			location = new Point(0.0,0.0);
			location.parseExpression(stringValue);
		} else if("linestring".equals(type)) {
			location = new Linestring();
			location.parseExpression(stringValue);
		} else if ("polygon".equals(type)) {
			location = new Polygon();
			location.parseExpression(stringValue);
		} else if ("radius".equals(type)) {
			// radius shapes are left without a location
		} else if ("rectangle".equals(type)) {
			// rectangle shapes are left without a location
		}
		cluster.setLocation(location);
		
		stringValue = jObject.get("Centroid").getAsString();
		// indexOf returns -1 when there is no "(", which makes beginIndex 0, so the check below
		// skips the centroid. Example: "X(a b)" gives beginIndex 2 and endIndex 5, and the
		// substring is "a b". A missing or misplaced ")" also leaves the centroid unset.
		int beginIndex = stringValue.indexOf("(") + 1;
		int endIndex = stringValue.indexOf(")");
		if (beginIndex > 0 && endIndex > beginIndex) {
			String centroidSubexpr = stringValue.substring(beginIndex, endIndex);
			Point centroid = Point.valueOf(centroidSubexpr);
			cluster.setCentroid(centroid);
		}
		
		return cluster;
	}

	/**
	 * Reads Id and the StandardFields object; both must be present. Other fields fall back to
	 * defaults.
	 */
	public Listing getListing(JsonObject jsonObject) {
		Listing listing = new Listing();
		
		String value = jsonObject.get("Id").getAsString();
		listing.setId(value);
	
		JsonObject jsonStandardFields = jsonObject.get("StandardFields").getAsJsonObject();
		
		listing.setCurrentPrice(DeserializerUtils.getCurrentPrice(jsonStandardFields));
		listing.setPropertyTypeCode(DeserializerUtils.getStandardFieldOrEmptyString(jsonStandardFields, StandardFieldName.PropertyType));
		// Latitude and longitude are kept as strings and become empty when absent.
		listing.setLatitude(DeserializerUtils.getStandardFieldOrEmptyString(jsonStandardFields, StandardFieldName.Latitude));
		listing.setLongitude(DeserializerUtils.getStandardFieldOrEmptyString(jsonStandardFields, StandardFieldName.Longitude));
		listing.setStatus(DeserializerUtils.getStandardFieldOrEmptyString(jsonStandardFields, StandardFieldName.MlsStatus));
		listing.setPhotosJson(DeserializerUtils.getPhotosJson(jsonStandardFields));
		return listing;
	}
}
