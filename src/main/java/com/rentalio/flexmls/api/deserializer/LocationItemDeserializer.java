/*
 * Turns one JSON location object into a LocationItem, and picks the subclass LocationItemExt when
 * the object has a "latitude" key. In that branch latitude, longitude and radius are read with no
 * presence check. An object that has latitude but lacks longitude or radius therefore makes
 * JsonObject.get return null, and the getAs call then throws. Both branches end in
 * populateBaseFields, so the two result types carry the same four string fields.
 */
package com.rentalio.flexmls.api.deserializer;

import com.rentalio.flexmls.api.DistanceUnit;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LocationItemDeserializer implements JsonDeserializer<LocationItem> {

    @Override
    public LocationItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        final JsonObject locationJson = json.getAsJsonObject();

        LocationItem locationItem;

        // Items carrying coordinates are radius searches around a point
        if (locationJson.has("latitude")) {

            final LocationItemExt ext = new LocationItemExt();
            locationItem = ext;

            // Only latitude is tested by the branch above, so longitude and radius are required
            // whenever latitude appears.
            ext.setLatitude(locationJson.get("latitude").getAsDouble());
            ext.setLongitude(locationJson.get("longitude").getAsDouble());
            ext.setRadius(locationJson.get("radius").getAsFloat());
            final String distanceUnit = DeserializerUtil.getFieldOrEmptyString(locationJson, "distanceUnit");
            // distanceUnit is optional; when it is empty the unit stays at whatever
            // LocationItemExt holds by default.
            if (!distanceUnit.isEmpty()) {
                // valueOf needs the exact enum constant name, so any other non-empty string throws
                // IllegalArgumentException.
                ext.setDistanceUnit(DistanceUnit.valueOf(distanceUnit));
            }

            populateBaseFields(locationItem, locationJson);

        } else {

            locationItem = new LocationItem();

            populateBaseFields(locationItem, locationJson);
        }

        return locationItem;
    }

    /**
     * The JSON keys differ from the setter names: display_val goes to displayValue,
     * field_display_val to fieldDisplayValue, name to standardFieldName and value to fieldValue.
     */
    private void populateBaseFields(LocationItem locationItem, JsonObject jsonObject) {

        locationItem.setDisplayValue(DeserializerUtil.getFieldOrEmptyString(jsonObject, "display_val"));
        locationItem.setFieldDisplayValue(DeserializerUtil.getFieldOrEmptyString(jsonObject, "field_display_val"));
        locationItem.setStandardFieldName(DeserializerUtil.getFieldOrEmptyString(jsonObject, "name"));
        locationItem.setFieldValue(DeserializerUtil.getFieldOrEmptyString(jsonObject, "value"));

    }

}
