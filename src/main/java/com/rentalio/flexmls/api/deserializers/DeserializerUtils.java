/*
 * Null-tolerant readers for listing StandardFields JSON that fall back to empty strings, zero or
 * empty arrays instead of failing.
 */
package com.rentalio.flexmls.api.deserializers;

import android.util.Log;

import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeserializerUtils {

	private final static String LOG_TAG = GeneralUtil.logTagForClass(DeserializerUtils.class);
	
	/**
	 * Returns an empty string when the key is absent or JSON null. It also returns one when the
	 * value is the literal "null" or eight asterisks.
	 */
	public static String getStandardFieldOrEmptyString(JsonObject jsonObject,
			StandardFieldName standardFieldName) {
		JsonElement jsonElement = jsonObject.get(standardFieldName.name());
		String result = "";
		if (jsonElement != null && !jsonElement.isJsonNull()) {
			result = jsonElement.getAsString();
			if (result == null || result.equals("********") || result.equals("null")) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Returns an empty string when ListPrice is absent or null, and otherwise the price formatted
	 * by GeneralUtil. If getting the double or formatting fails after the raw read, the warning is
	 * logged and the raw string is returned instead.
	 */
	public static String getFormattedListPrice(JsonObject jsonStandardFields) {
		String result = "";
		try {
			JsonElement jsonFormattedPrice = jsonStandardFields.get(StandardFieldName.ListPrice.name());
			if (jsonFormattedPrice != null && !jsonFormattedPrice.isJsonNull()) {
				result = jsonStandardFields.get(StandardFieldName.ListPrice.name()).getAsString();
				result = GeneralUtil.formatPrice(jsonStandardFields.get(StandardFieldName.ListPrice.name()).getAsDouble(), true);
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, String.format("Problem parsing ListPrice: %s", result));
		}
		return result;
	}

	/**
	 * Returns 0.0 when CurrentPrice is absent, null or not convertible to a double; the conversion
	 * failure is logged with the whole fields object.
	 */
	public static double getCurrentPrice(JsonObject jsonStandardFields) {
		double result = 0.0;
		try {
			JsonElement jsonCurrentPrice = jsonStandardFields.get(StandardFieldName.CurrentPrice.name());
			if (jsonCurrentPrice != null && !jsonCurrentPrice.isJsonNull()) {
				result = jsonCurrentPrice.getAsDouble();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, String.format("Problem parsing CurrentPrice: %s", jsonStandardFields));
		}
		return result;
	}

	/**
	 * A missing Photos key yields a new empty array, so callers always get an array.
	 */
	public static JsonArray getPhotosJson(JsonObject jsonObject) {
		JsonArray jsonPhotos = new JsonArray();
		JsonElement jElement = jsonObject.get(StandardFieldName.Photos.name());
		if (jElement != null) {
			jsonPhotos = jElement.getAsJsonArray();
		}
		return jsonPhotos;
	}

}
