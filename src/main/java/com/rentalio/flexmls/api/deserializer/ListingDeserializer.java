/*
 * A Gson deserializer that builds a full Listing from one listing JSON object. It reads the
 * top-level Id, ResourceUri and ExpirationDate, plus the optional Permissions and CustomFields. It
 * then stores the whole StandardFields object on the listing and copies many of its values, mostly
 * through getStandardFieldOrEmptyString, so absent values become "". Rooms, videos and virtual
 * tours are mapped with a plain Gson instance, while documents go through the deserialization
 * context. The public static getAddressLineTwo and getQuickDetails build display strings from the
 * app's string resources, and ClustersDeserializer calls them as well.
 */
package com.rentalio.flexmls.api.deserializer;

import android.content.Context;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingDocument;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.StandardFieldName;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.List;

public class ListingDeserializer implements JsonDeserializer<Listing> {

	@Override
	public Listing deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

		JsonObject json = element.getAsJsonObject();
		Listing listing = new Listing();

		// add key fields
		listing.setId(json.get("Id").getAsString());
		// ResourceUri and StandardFields are required like Id; a missing key throws
		// NullPointerException.
		listing.setResourceUri(json.get("ResourceUri").getAsString());
		// ExpirationDate is parsed as a date only, with no time of day, and becomes 0 when
		// missing.
		listing.setExpirationDate(DeserializerUtil.parseTimestamp(json, "ExpirationDate", "yyyy-MM-dd"));

		// permissions field isn't present for search results
		if (json.has("Permissions")) {
			listing.setPermissionsJson(json.get("Permissions").getAsJsonObject());
		}

		// don't assume we can deserialize ALL of the StandardFields fields
		JsonObject standardFields = json.get("StandardFields").getAsJsonObject();
		// The whole object is kept, so any field not copied into a setter below can still be read
		// from the listing later.
		listing.setStandardFieldsJson(standardFields);

		if (json.has("CustomFields")) {
			// TODO finish adding values here as they prove useful in the APP
			listing.setCustomFieldsJson(json.get("CustomFields").getAsJsonArray().get(0).getAsJsonObject());

		} else {
			// This fallback keeps a non-null custom fields object on the listing even when
			// CustomFields is absent.
			listing.setCustomFieldsJson(new JsonObject());
		}

		listing.setAddressLineOne(ListingUtil.getAddressLineOne(standardFields));
		listing.setAddressLineTwo(getAddressLineTwo(standardFields));
		listing.setCurrentPrice(DeserializerUtil.getCurrentPrice(standardFields));

		// ListPrice is set only when it is present and not JSON null. Unlike getCurrentPrice,
		// there is no fallback and no catch, so a non-numeric value throws.
		if (standardFields.has("ListPrice") && !(standardFields.get("ListPrice") instanceof JsonNull)) {
			listing.setListPrice(standardFields.get("ListPrice").getAsDouble());
		}

		listing.setQuickDetails(getQuickDetails(standardFields));
		listing.setStatus(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.MlsStatus));
		listing.setStandardStatus(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.StandardStatus));
		listing.setPublicRemarks(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PublicRemarks));
		listing.setPrivateRemarks(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PrivateRemarks));
		listing.setPrivateOfficeRemarks(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PrivateOfficeRemarks));
		listing.setLatitude(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.Latitude));
		listing.setLongitude(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.Longitude));
		listing.setContingencyCode(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ContingencyCode));

		// get the document count if present
		String documentsCount = DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.DocumentsCount);

		// An empty string means the count was missing or unusable, so it is skipped. A non-integer
		// string such as "3.0" makes Integer.valueOf throw NumberFormatException.
		if (!documentsCount.isEmpty()) {
			listing.setDocumentsCount(Integer.valueOf(documentsCount));
		}

		// get the photo count if present
		String photosCount = DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PhotosCount);

		// PhotosCount follows the same rule as DocumentsCount: "" is skipped and the value must
		// parse as an integer.
		if (!photosCount.isEmpty()) {
			listing.setPhotosCount(Integer.valueOf(photosCount));
		}

		// grab the photos array
		listing.setPhotosJson(DeserializerUtil.getPhotosJson(standardFields));

		// get additional fields
		listing.setPropertyTypeCode(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PropertyType));
		listing.setPropertyTypeClass(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.PropertyClass));

		// documents, null when not present
		listing.setDocuments(getDocumentsList(standardFields, StandardFieldName.Documents, context));

		// get supplement information
		listing.setSupplement(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.Supplement));
		listing.setDaysOnMarket(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.DaysOnMarket));
		listing.setCumulativeDaysOnMarket(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CumulativeDaysOnMarket));

		// get MLS ID
		listing.setMlsId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.MlsId));

		// add lists agent information
		listing.setListAgentFirstName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListAgentFirstName));
		listing.setListAgentMiddleName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListAgentMiddleName));
		listing.setListAgentLastName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListAgentLastName));
		listing.setListAgentId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListAgentId));

		// add co-lister information
		listing.setCoListAgentFirstName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListAgentFirstName));
		listing.setCoListAgentMiddleName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListAgentMiddleName));
		listing.setCoListAgentLastName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListAgentLastName));
		listing.setCoListAgentId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListAgentId));

		// add buyer's agent information
		listing.setBuyerAgentFirstName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerAgentFirstName));
		listing.setBuyerAgentMiddleName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerAgentMiddleName));
		listing.setBuyerAgentLastName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerAgentLastName));
		listing.setBuyerAgentId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerAgentId));

		// add buyer's co-agent information
		listing.setCoBuyerAgentFirstName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerAgentFirstName));
		listing.setCoBuyerAgentMiddleName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerAgentMiddleName));
		listing.setCoBuyerAgentLastName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerAgentLastName));
		listing.setCoBuyerAgentId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerAgentId));

		// add office information
		listing.setListOfficeName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListOfficeName));
		listing.setListOfficeId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ListOfficeId));
		listing.setCoListOfficeName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListOfficeName));
		listing.setCoListOfficeId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoListOfficeId));

		// add buyer's office
		listing.setBuyerOfficeName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerOfficeName));
		listing.setBuyerOfficeId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.BuyerOfficeId));
		listing.setCoBuyerOfficeName(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerOfficeName));
		listing.setCoBuyerOfficeId(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.CoBuyerOfficeId));

		// show instructions and related
		listing.setShowingInstructions(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ShowingInstructions));
		listing.setShowingPhoneNumber(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.ShowingPhoneNumber));
		listing.setLockBoxLocation(DeserializerUtil.getStandardFieldOrEmptyString(standardFields, StandardFieldName.LockBoxLocation));

		// add open houses to the listing
		if (standardFields.has(StandardFieldName.OpenHouses.name())) {
			// Open houses, and tours of homes below, are stored as raw JSON arrays when the key
			// exists; otherwise they are left unset.
			JsonArray openHouseArray = standardFields.getAsJsonArray(StandardFieldName.OpenHouses.name());
			listing.setOpenHousesJson(openHouseArray);
		}
		// add tours of homes to the listing
		if (standardFields.has(StandardFieldName.TourOfHomes.name())) {
			JsonArray toursJsonArray = standardFields.getAsJsonArray(StandardFieldName.TourOfHomes.name());
			listing.setTourOfHomesJson(toursJsonArray);
		}

		// A plain Gson has none of the adapters registered on the caller's context, so the array
		// elements are mapped by reflection onto the fields of the nested Listing types.
		Gson gson = new Gson();

		// add rooms
		if (ApiUtil.hasValue(standardFields, "Rooms")) {
			// mergeFields is called on each room after mapping and before the array is stored on
			// the listing.
			Listing.Room[] rooms = gson.fromJson(standardFields.getAsJsonArray("Rooms"), Listing.Room[].class);
			for (Listing.Room room : rooms) {
				room.mergeFields();
			}
			listing.setRooms(rooms);
		}

		if (ApiUtil.hasValue(standardFields, StandardFieldName.Videos.name())) {
			listing.setVideos(gson.fromJson(standardFields.getAsJsonArray(StandardFieldName.Videos.name()), Listing.Video[].class));
		}

		if (ApiUtil.hasValue(standardFields, StandardFieldName.VirtualTours.name())) {
			listing.setVirtualTours(gson.fromJson(standardFields.getAsJsonArray(StandardFieldName.VirtualTours.name()), Listing.VirtualTour[].class));
		}

		// changed fields
		if (ApiUtil.hasValue(standardFields, StandardFieldName.MajorChangeType.name())) {
			listing.setMajorChangeType(standardFields.get(StandardFieldName.MajorChangeType.name()).getAsString());
		}

		if (ApiUtil.hasValue(standardFields, StandardFieldName.MajorChangeTimestamp.name())) {
			// The time and zone offset are included in the pattern, unlike the date-only
			// ExpirationDate.
			long majorTimestamp = DeserializerUtil.parseTimestamp(standardFields, StandardFieldName.MajorChangeTimestamp.name(), "yyyy-MM-dd'T'HH:mm:ssZ");
			listing.setMajorChangeTime(majorTimestamp);
		}

		return listing;
	}

	private List<ListingDocument> getDocumentsList(JsonObject standardFields, StandardFieldName fieldName,
			JsonDeserializationContext context) {

		// The method returns null rather than an empty list when the field is missing or JSON
		// null.
		List<ListingDocument> documentList = null;

		JsonElement element = standardFields.get(fieldName.name());

		// only save off valid values
		if (element != null && !element.isJsonNull()) {

			// An anonymous TypeToken subclass captures the generic type List<ListingDocument>,
			// which a Class literal cannot express. context.deserialize then applies whatever
			// adapters are registered on the calling Gson.
			Type documentListType = new TypeToken<List<ListingDocument>>() {
			}.getType();

			documentList = context.deserialize(element, documentListType);
		}

		return documentList;
	}

	/**
	 * Builds City, then a comma separator and StateOrProvince, then a space and PostalCode, then
	 * space, bullet, space and hash before ListingId. Separators come from string resources. A
	 * field that is skipped drops its separator with it, so a missing City makes the result begin
	 * with the comma separator.
	 */
	public static String getAddressLineTwo(JsonObject listingJson) {
		Context context = FlexMlsApplication.getInstance().getContext();

		StringBuilder addressLineTwo = new StringBuilder();

		String space = context.getString(R.string.separator_space);
		String comma = context.getString(R.string.separator_comma_space);
		String bullet = context.getString(R.string.filled_circle_bullet);
		String hash = context.getString(R.string.number_sign);

		appendListingValue(listingJson, addressLineTwo, "", StandardFieldName.City);
		appendListingValue(listingJson, addressLineTwo, comma, StandardFieldName.StateOrProvince);
		appendListingValue(listingJson, addressLineTwo, space, StandardFieldName.PostalCode);
		appendListingValue(listingJson, addressLineTwo, space + bullet + space + hash, StandardFieldName.ListingId);

		return addressLineTwo.toString();
	}

	/**
	 * Creates the Quick Details String.
	 * <p>
	 * It will look something like this:
	 * 
	 * <pre>
	 * 2 bd   2.5 ba   983.9 sqft
	 * </pre>
	 */
	public static String getQuickDetails(JsonObject standardFields) {
		Context context = FlexMlsApplication.getInstance().getContext();
		String space = context.getString(R.string.separator_space);

		String quickDetails = "";
		// Beds get no leading separator, while baths and area are each preceded by three spaces. A
		// missing bed count therefore makes the string start with those spaces. Only baths and
		// area strip a trailing ".0" fraction.
		quickDetails += getNumberValue(standardFields, StandardFieldName.BedsTotal.name(), "", space + context.getString(R.string.abbr_bedroom), "");
		quickDetails += getNumberValue(standardFields, StandardFieldName.BathsTotal.name(), "   ", space + context.getString(R.string.abbr_bath), "\\.0*$");
		quickDetails += getNumberValue(standardFields, StandardFieldName.BuildingAreaTotal.name(), "   ", space + context.getString(R.string.abbr_square_foot),
				"\\.0*$");

		return quickDetails;
	}

	private static StringBuilder appendListingValue(JsonObject listingJson, StringBuilder builder, String separator, StandardFieldName fieldName) {
		// This short overload has no postfix and an empty regex, so the value is appended
		// unchanged.
		return appendListingValue(listingJson, builder, separator, fieldName, "", "", "");
	}

	private static StringBuilder appendListingValue(JsonObject listingJson, StringBuilder builder, String separator, StandardFieldName fieldName, String postfix,
			String regex, String replacement) {

		JsonElement element = listingJson.get(fieldName.name());

		// continue if there is valid listing data
		if (element != null && !element.isJsonNull()) {

			// The same placeholder rule as getFieldOrEmptyString is applied to the raw value
			// below.
			String rawValue = listingJson.get(fieldName.name()).getAsString();

			if (rawValue != null && !rawValue.equals("********") && !rawValue.equals("null")) {

				// remove post/pre fixes from number fields if regex was set
				if (regex.length() > 0) {
					// The regex is applied only when it is non-empty, so callers using the short
					// overload never rewrite the value.
					rawValue = rawValue.replaceAll(regex, replacement);
				}

				// The separator is written only together with a value, so a missing field adds
				// nothing at all.
				builder.append(separator);
				builder.append(rawValue);
				builder.append(postfix);
			}
		}

		return builder;
	}

	private static String getNumberValue(JsonObject listingJson, String fieldName, String separator, String postfix, String fractionPattern) {
		String value = DeserializerUtil.getFieldOrEmptyString(listingJson, fieldName);

		// Returns "" for a missing field. A non-empty value that is not numeric makes
		// Double.parseDouble throw NumberFormatException, which is not caught here.
		if (value.length() > 0) {
			// add commas and trim off trailing fraction if regex was given
			String numberString = NumberFormat.getInstance().format(Double.parseDouble(value));
			if (fractionPattern.length() > 0) {
				// The fraction pattern matches only a '.' decimal separator followed by zeros at
				// the end of the string. For example, a result of "   2" is returned for
				// BathsTotal "2.0", followed by the bath postfix.
				numberString = numberString.replaceAll(fractionPattern, "");
			}
			return separator + numberString + postfix;
		}

		return "";
	}

}
