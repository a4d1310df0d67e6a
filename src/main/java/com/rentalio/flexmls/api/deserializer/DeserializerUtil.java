/*
 * Static helpers that read values from a listing's StandardFields JSON object and return defaults
 * for missing or unusable data. Missing strings come back as an empty string, missing arrays as an
 * empty collection, a missing price as 0, a missing timestamp as 0 and missing photos as an empty
 * array. getFieldOrEmptyString is the base string reader, and it also maps the placeholder values
 * "********" and "null" to empty. Both listing deserializers call these helpers, so this handling
 * is shared between them.
 */
package com.rentalio.flexmls.api.deserializer;

import android.util.Log;

import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeserializerUtil {

	private static final String LOG_TAG = GeneralUtil.logTagForClass(DeserializerUtil.class);

	/**
	 * The enum constant's name is used as the JSON key, so StandardFieldName.MlsStatus reads the
	 * key "MlsStatus".
	 */
	public static String getStandardFieldOrEmptyString(JsonObject standardFields, StandardFieldName fieldName) {
		return getFieldOrEmptyString(standardFields, fieldName.name());
	}

	/**
	 * Returns "" for a missing key, a JSON null, a value that getAsString cannot convert, or a
	 * placeholder string; otherwise it returns the element's string form.
	 */
	public static String getFieldOrEmptyString(JsonObject standardFields, String fieldName) {
		JsonElement element = standardFields.get(fieldName);

		// return empty string if the value isn't valid
		if (element == null || element.isJsonNull()) {
			return "";
		}

		// start out empty in case we get an exception later
		String value = "";

		try {
			// JsonElement.getAsString throws UnsupportedOperationException for element kinds that
			// have no string form, such as a JSON object; that case is caught below.
			value = element.getAsString();
		} catch (UnsupportedOperationException e) {
			Log.e(LOG_TAG, String.format("Failure pulling value %s", fieldName), e);
			// The failure is logged and also recorded as a DATA_ANOMALY event that carries the
			// field name.
			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("Invalid value for field %s", fieldName));

			// still return Empty so our apps won't necessarily crash
			return "";
		}

		if (value == null) {
			value = "";
		}

		// handle junk values
		if (value.equals("********") || value.equals("null")) {
			value = "";
		}

		return value;
	}

	/**
	 * Adds every element of an array field to a HashSet, so duplicates collapse and the order is
	 * lost. A missing or non-array field gives an empty set.
	 */
	public static Set<String> getStringSet(JsonObject standardFields, String fieldName) {
		Set<String> values = new HashSet<String>();

		JsonElement ecoFeaturesElement = standardFields.get(fieldName);
		if (ecoFeaturesElement != null && ecoFeaturesElement.isJsonArray()) {
			JsonArray ecoFeaturesArray = ecoFeaturesElement.getAsJsonArray();
			for (JsonElement ecoFeatureElement : ecoFeaturesArray) {
				String feature = ecoFeatureElement.getAsString();
				values.add(feature);
			}
		}

		return values;
	}

	/**
	 * Works like getStringSet but keeps the array order and any duplicates.
	 */
	public static List<String> getStringList(JsonObject standardFields, String fieldName) {
		List<String> values = new ArrayList<String>();

		JsonElement element = standardFields.get(fieldName);
		if (element != null && element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (JsonElement arrayElement : array) {
				String feature = arrayElement.getAsString();
				values.add(feature);
			}
		}

		return values;
	}

	/**
	 * Uses the first present, non-null value among CurrentPrice, ListPriceLow and ListPriceHigh.
	 * For example, CurrentPrice null, ListPriceLow 250000 and ListPriceHigh 300000 give 250000.
	 */
	public static double getCurrentPrice(JsonObject standardFields) {
		double currentPrice = 0;
		try {
			JsonElement currentPriceElement = standardFields.get(StandardFieldName.CurrentPrice.name());
			if (currentPriceElement != null && !currentPriceElement.isJsonNull()) {
				currentPrice = currentPriceElement.getAsDouble();
			} else {
				// no CurrentPrice so use ListPriceLow, falling back to ListPriceHigh
				JsonElement listPriceLowElement = standardFields.get(StandardFieldName.ListPriceLow.name());
				JsonElement listPriceHighElement = standardFields.get(StandardFieldName.ListPriceHigh.name());

				if (listPriceLowElement != null && !listPriceLowElement.isJsonNull()) {
					currentPrice = listPriceLowElement.getAsDouble();

				} else if (listPriceHighElement != null && !listPriceHighElement.isJsonNull()) {
					currentPrice = listPriceHighElement.getAsDouble();

				} else {
					// no present usable price, leave as 0
				}
			}
		} catch (Exception e) {
			// If anything throws an error, the value stays at the default of 0
			Log.w(LOG_TAG, String.format("Problem parsing CurrentPrice: %s", standardFields));
		}

		return currentPrice;
	}

	/**
	 * A missing Photos key gives a new empty array; a present value is returned as the same
	 * JsonArray instance.
	 */
	public static JsonArray getPhotosJson(JsonObject standardFields) {
		JsonArray photos = new JsonArray();

		// grab the photos array
		JsonElement photosElement = standardFields.get(StandardFieldName.Photos.name());

		if (photosElement != null) {
			photos = photosElement.getAsJsonArray();
		}

		return photos;
	}

	/**
	 * Returns 0 when the field is missing or JSON null. Otherwise it returns whatever
	 * DateUtil.parseTime gives for the string and pattern.
	 */
	public static long parseTimestamp(JsonObject standardFields, String fieldName, String dateFormat) {

		long timestamp = 0;

		JsonElement dateElement = standardFields.get(fieldName);

		if (dateElement != null && !dateElement.isJsonNull()) {
			String dateString = dateElement.getAsString();

			timestamp = DateUtil.parseTime(dateString, dateFormat);
		}
		return timestamp;
	}
}
