/*
 * Builds a NewsFeed from its JSON object, plus a nested Subscription when one is present. Scalar
 * fields are read with direct get calls, while string collections go through
 * DeserializerUtil.getStringSet. Both timestamps go through DeserializerUtil.parseTimestamp with
 * the same pattern string. parseSubscription is public, so it can also turn a standalone
 * subscription JSON object into a Subscription.
 */
package com.rentalio.flexmls.api.deserializer;

import com.rentalio.flexmls.api.NewsFeed;
import com.rentalio.flexmls.api.Subscription;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NewsFeedDeserializer implements JsonDeserializer<NewsFeed> {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(NewsFeedDeserializer.class);

    @Override
    public NewsFeed deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        NewsFeed newsFeed = new NewsFeed();

        // Id, ResourceUri, OwnerId, Active, Curated, Name and Type are required: when a key is
        // missing, get returns null and the getAs call throws NullPointerException.
        newsFeed.setId(jsonObject.get("Id").getAsString());
        newsFeed.setResourceUri(jsonObject.get("ResourceUri").getAsString());
        newsFeed.setOwnerId(jsonObject.get("OwnerId").getAsString());
        newsFeed.setActive(jsonObject.get("Active").getAsBoolean());
        newsFeed.setCurated(jsonObject.get("Curated").getAsBoolean());
        newsFeed.setName(jsonObject.get("Name").getAsString());
        newsFeed.setType(jsonObject.get("Type").getAsString());

        newsFeed.setNotificationMethods(DeserializerUtil.getStringSet(jsonObject, "NotificationMethods"));

        newsFeed.setCreatedTimestamp(DeserializerUtil.parseTimestamp(jsonObject, "CreatedTimestamp", "yyyy-MM-dd'T'HH:mm:ssZ"));
        newsFeed.setModificationTimestamp(DeserializerUtil.parseTimestamp(jsonObject, "ModificationTimestamp", "yyyy-MM-dd'T'HH:mm:ssZ"));

        // Subscription is optional; when it is absent, setSubscription is never called.
        if (jsonObject.has("Subscription")) {
            newsFeed.setSubscription(parseSubscription(jsonObject.get("Subscription").getAsJsonObject()));
        }

        return newsFeed;
    }

    /**
     * Id, ResourceUri and Name are required here, the same way as in deserialize. OwnerId is set
     * only when present. Description, Filter and QuickSearchId go through getFieldOrEmptyString
     * instead of a direct get.
     */
    public Subscription parseSubscription(JsonObject jsonObject) {

        Subscription subscription = new Subscription();

        subscription.setId(jsonObject.get("Id").getAsString());
        subscription.setResourceUri(jsonObject.get("ResourceUri").getAsString());

        if (jsonObject.has("OwnerId")) {
            subscription.setOwnerId(jsonObject.get("OwnerId").getAsString());
        }

        subscription.setName(jsonObject.get("Name").getAsString());
        subscription.setDescription(DeserializerUtil.getFieldOrEmptyString(jsonObject, "Description"));
        subscription.setFilter(DeserializerUtil.getFieldOrEmptyString(jsonObject, "Filter"));
        // This uses the same timestamp pattern as the feed's own two timestamps, so a change to
        // the server format must be made in all three places.
        subscription.setModificationTimestamp(DeserializerUtil.parseTimestamp(jsonObject, "ModificationTimestamp", "yyyy-MM-dd'T'HH:mm:ssZ"));
        subscription.setQuickSearchId(DeserializerUtil.getFieldOrEmptyString(jsonObject, "QuickSearchId"));


        subscription.setTags(DeserializerUtil.getStringSet(jsonObject, "Tags"));
        subscription.setContactIds(DeserializerUtil.getStringSet(jsonObject, "ContactIds"));

        return subscription;
    }

}
