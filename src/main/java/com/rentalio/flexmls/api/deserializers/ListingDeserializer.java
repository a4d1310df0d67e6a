package com.rentalio.flexmls.api.deserializers;

import android.content.Context;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingDocument;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Listing deserializer.  Provides custom deserialization as many of the fields we require in the listing object are not property names of the JSON
 * result from the flexmls API.
 *
 */
public class ListingDeserializer implements JsonDeserializer<Listing>
{

    // Property names of the root listing object
    private static final String ID = "Id";
    private static final String RESOURCE_URI = "ResourceUri";
    private static final String STANDARD_FIELDS = "StandardFields";
    private static final String CUSTOM_FIELDS = "CustomFields";

    /**
     * Override default deserializer to construct and return the Listing object.
     *
     * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
     */
    @Override
    public Listing deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        // An object is a finite set of name/value pairs
        JsonObject listingJson = json.getAsJsonObject();
        Listing listing = new Listing();

        // Id, ResourceUri and StandardFields are read with no presence check. Unlike the standard
        // fields read below, they have no fallback when absent.
        listing.setId(listingJson.get(ID).getAsString());
        listing.setResourceUri(listingJson.get(RESOURCE_URI).getAsString());

        JsonObject sfj = listingJson.get(STANDARD_FIELDS).getAsJsonObject();

        // The flexmls API provides the custom fields portion of the listing as an array with one custom
        // field object element in the array.
        if (listingJson.has(CUSTOM_FIELDS)) {
            // Only element 0 of the CustomFields array is kept, and any further elements are
            // ignored.
            listing.setCustomFieldsJson(listingJson.get(CUSTOM_FIELDS).getAsJsonArray().get(0).getAsJsonObject());
        }
        else {
            // An empty object stands in when CustomFields is absent, so the listing never holds a
            // null custom fields object from this path.
            listing.setCustomFieldsJson(new JsonObject());
        }

        // Property address line #1
        listing.setAddressLineOne(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.UnparsedFirstLineAddress));

        // Property address line #2; made by concatenating city, state or province, postal code (Zip), a bullet separator, and the
        // MLS number
        listing.setAddressLineTwo(this.getAddressLineTwo(sfj));

        // Listing current price; used below for the price text
        listing.setCurrentPrice(DeserializerUtils.getCurrentPrice(sfj));

        // Property price formatted as a string
        listing.setPrice(GeneralUtil.formatPrice(listing.getCurrentPrice(), true));

        // Concatenation of bedrooms, bathrooms without a trailing zero decimal part, and square footage
        listing.setQuickDetails(this.getQuickDetails(sfj));

        listing.setStatus(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.MlsStatus));

        // Public remarks about the property
        listing.setPublicRemarks(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.PublicRemarks));

        // Private remarks about the property
        listing.setPrivateRemarks(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.PrivateRemarks));

        // Coordinates of the property
        listing.setLatitude(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.Latitude));
        listing.setLongitude(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.Longitude));

        // The total number of documents associated with the listing
        try {
            listing.setDocumentsCount(Integer.valueOf(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.DocumentsCount)));
        }
        catch (NumberFormatException e) {
            // An absent or masked count is not a number, so the listing keeps its default count
        }

        // Photos
        listing.setPhotosJson(DeserializerUtils.getPhotosJson(sfj));

        // Property type code marker (abbreviation for property type stored in JSON)
        listing.setPropertyTypeCode(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.PropertyType));

        // Property type class (for example Residential or Land)
        listing.setPropertyTypeClass(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.PropertyClass));

        // Listing documents
        listing.setDocuments(this.getDocumentsList(sfj, StandardFieldName.Documents, context));

        // Supplement
        listing.setSupplement(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.Supplement));

        // Days on market
        listing.setDaysOnMarket(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.DaysOnMarket));
        listing.setCumulativeDaysOnMarket(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CumulativeDaysOnMarket));

        listing.setListAgentFirstName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListAgentFirstName));
        listing.setListAgentMiddleName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListAgentMiddleName));
        listing.setListAgentLastName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListAgentLastName));
        listing.setListAgentId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListAgentId));

        listing.setCoListAgentFirstName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListAgentFirstName));
        listing.setCoListAgentMiddleName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListAgentMiddleName));
        listing.setCoListAgentLastName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListAgentLastName));
        listing.setCoListAgentId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListAgentId));

        listing.setBuyerAgentFirstName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerAgentFirstName));
        listing.setBuyerAgentMiddleName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerAgentMiddleName));
        listing.setBuyerAgentLastName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerAgentLastName));
        listing.setBuyerAgentId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerAgentId));

        listing.setCoBuyerAgentFirstName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerAgentFirstName));
        listing.setCoBuyerAgentMiddleName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerAgentMiddleName));
        listing.setCoBuyerAgentLastName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerAgentLastName));
        listing.setCoBuyerAgentId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerAgentId));

        listing.setListOfficeName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListOfficeName));
        listing.setListOfficeId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ListOfficeId));

        listing.setCoListOfficeName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListOfficeName));
        listing.setCoListOfficeId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoListOfficeId));

        listing.setBuyerOfficeName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerOfficeName));
        listing.setBuyerOfficeId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.BuyerOfficeId));

        listing.setCoBuyerOfficeName(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerOfficeName));
        listing.setCoBuyerOfficeId(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.CoBuyerOfficeId));

        listing.setShowingInstructions(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.ShowingInstructions));
        listing.setLockBoxLocation(DeserializerUtils.getStandardFieldOrEmptyString(sfj, StandardFieldName.LockBoxLocation));

        return listing;

    }

    /**
     * Deserialize the documents attached to the listing.
     */
    private List<ListingDocument> getDocumentsList(JsonObject sfj, StandardFieldName fieldName, JsonDeserializationContext context) {

        // Stays null when the Documents field is absent or JSON null, so callers receive null
        // rather than an empty list.
        List<ListingDocument> listingDocuments = null;

        // See if the Documents field exists in the JSON response
        JsonElement fieldJson = sfj.get(fieldName.name());

        // Deserialize the value from the JSON into an array of Java objects
        if (null != fieldJson && !fieldJson.isJsonNull()) {

            // By using the TypeToken class, we can sidestep the type-erasure which ordinarily
            // happens in Java generics
            TypeToken<List<ListingDocument>> listingDocumentListTypeToken = new TypeToken<List<ListingDocument>>() {
            };

            // Delegating to the Gson context lets whatever adapter is registered for
            // ListingDocument handle each element.
            listingDocuments = context.deserialize(fieldJson, listingDocumentListTypeToken.getType());

        }

        return listingDocuments;

    }

    /**
     * Creates a string containing address information for the line directly beneath the price
     *
     */
    public String getAddressLineTwo(JsonObject sfj) {

        StringBuilder addressLine2 = new StringBuilder();
        // The resource strings come from the application instance, because a deserializer is not
        // given an Android Context.
        final Context context = FlexMlsApplication.getInstance().getContext();
        final String spaceSeparator = context.getString(R.string.separatorSpace);
        final String ls = context.getString(R.string.separatorCommaSpace);
        final String bulletSeparator = context.getString(R.string.filledCircleBullet);
        final String numberSign = context.getString(R.string.numberSign);

        // City has no leading separator because it opens the line. State, postal code and the
        // listing number each bring their own separator, which is added only when that value is
        // present.
        this.appendListingValue(sfj, addressLine2, "", StandardFieldName.City);
        this.appendListingValue(sfj, addressLine2, ls, StandardFieldName.StateOrProvince);
        this.appendListingValue(sfj, addressLine2, ls, StandardFieldName.PostalCode);
        // The listing number is preceded by space, bullet, space and the number sign resources, so
        // it reads as a marker set apart from the place names.
        this.appendListingValue(sfj, addressLine2, spaceSeparator + bulletSeparator + spaceSeparator + numberSign, StandardFieldName.ListingId);

        return addressLine2.toString();

    }

    /**
     * Creates a string containing concatenating beds, baths, and square footage
     *
     */
    public String getQuickDetails(JsonObject sfj) {

        final String bedsAbv;
        final String bathsAbv;
        final String sqFootAbv;
        StringBuilder quickDetails = new StringBuilder();
        final Context context = FlexMlsApplication.getInstance().getContext();
        final String spaceSeparator = context.getString(R.string.separatorSpace);

        // Each unit label is prefixed with the space resource so that it sits after its number
        // with a gap.
        bedsAbv = spaceSeparator + context.getString(R.string.bedroomAbv);
        bathsAbv = spaceSeparator + context.getString(R.string.bathAbv);
        sqFootAbv = spaceSeparator + context.getString(R.string.squareFootAbv);

        // Beds is taken as sent. Baths and building area below are also trimmed of a zero-only
        // decimal part.
        this.appendListingValue(sfj, quickDetails, "", StandardFieldName.BedsTotal, bedsAbv);

        // We need to remove decimal portions of the bathroom value if the value is zero; regular expressions make this easy.
        this.appendListingValue(sfj, quickDetails, spaceSeparator, StandardFieldName.BathsTotal, bathsAbv, "\\.0*$", "");

        // Building area is trimmed the same way as baths, so a value like "1800.0" is shown as
        // "1800".
        this.appendListingValue(sfj, quickDetails, spaceSeparator, StandardFieldName.BuildingAreaTotal, sqFootAbv, "\\.0*$", "");

        return quickDetails.toString();

    }

    private StringBuilder appendListingValue(JsonObject sfj, StringBuilder sb, String preSeparator, StandardFieldName listingField) {

        // The unused post separator and transform are passed as empty strings. The empty pattern
        // turns the transform off.
        return this.appendListingValue(sfj, sb, preSeparator, listingField, "", "", "");

    }

    private StringBuilder appendListingValue(JsonObject sfj, StringBuilder sb, String preSeparator, StandardFieldName listingField,
                                             String postSeparator) {

        // The transform is turned off here the same way, with an empty pattern and replacement.
        return this.appendListingValue(sfj, sb, preSeparator, listingField, postSeparator, "", "");

    }

    /**
     * Appends preSeparator + value + postSeparator to sb only when the field is present, not JSON
     * null, not the masked placeholder and not the text "null". The optional regex replacement is
     * applied before appending. The same builder is returned so calls can be chained.
     */
    private StringBuilder appendListingValue(JsonObject sfJson, StringBuilder sb, String preSeparator, StandardFieldName standardField,
                                             String postSeparator, String dataTransformRegEx, String dataTransformReplacement) {

        // See if we have the field in the JSON response
        JsonElement field = sfJson.get(standardField.name());

        // If the field does exist and the value is not JSON null
        if (field != null && !field.isJsonNull()) {

            // This reads the same element already checked above.
            String fieldVal = sfJson.get(standardField.name()).getAsString();

            // Skip masked and "null" values
            if (null != fieldVal && !fieldVal.equals("********") && !fieldVal.equals("null")) {

                // An empty pattern means no transform. The shorter overloads rely on this by
                // passing "".
                if (dataTransformRegEx.length() > 0) {
                    // A trailing dot and any zeros after it are removed, so "2.0" becomes "2",
                    // "1500.00" becomes "1500" and "3." becomes "3". "2.50" does not match and
                    // stays unchanged.
                    fieldVal = fieldVal.replaceAll(dataTransformRegEx, dataTransformReplacement);
                }

                // The separators are appended only together with a value, so a skipped field adds
                // nothing to the builder. A field that is present but masked is skipped the same
                // way as one that is absent.
                sb.append(preSeparator).append(fieldVal).append(postSeparator);

            }

        }

        return sb;

    }

}
