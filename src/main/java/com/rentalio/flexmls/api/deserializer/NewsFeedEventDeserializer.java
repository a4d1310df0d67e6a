/*
 * Builds a NewsFeedEvent from an event JSON object that holds both listing data and a nested
 * NewsFeed object. The listing is parsed by a new ListingDeserializer handed the same, whole json
 * element, so that deserializer sees every key of the event, not a sub-object. parseEventFeed then
 * reads the nested NewsFeed object's flags, its event list and its last-event timestamp.
 */
package com.rentalio.flexmls.api.deserializer;

import com.rentalio.flexmls.api.EventFeed;
import com.rentalio.flexmls.api.NewsFeedEvent;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NewsFeedEventDeserializer implements JsonDeserializer<NewsFeedEvent> {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(NewsFeedEventDeserializer.class);

    @Override
    public NewsFeedEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonEvent = json.getAsJsonObject();

        final NewsFeedEvent newsFeedEvent = new NewsFeedEvent();

        newsFeedEvent.setId(jsonEvent.get("Id").getAsString());
        newsFeedEvent.setResourceUri(jsonEvent.get("ResourceUri").getAsString());

        // Fails early when the event carries no StandardFields object
        jsonEvent.get("StandardFields").getAsJsonObject().entrySet().size();

        // typeOfT here is the type being deserialized as NewsFeedEvent, passed through unchanged
        // to ListingDeserializer.
        newsFeedEvent.setListing(new ListingDeserializer().deserialize(json, typeOfT, context));
        // NewsFeed is required; without it, get returns null and the call throws.
        newsFeedEvent.setEventFeed(parseEventFeed(jsonEvent.get("NewsFeed").getAsJsonObject()));

        return newsFeedEvent;
    }

    /**
     * Type and all four booleans are read with direct get calls, so each must be present. Events
     * goes through getStringList, which keeps the result as a list.
     */
    private EventFeed parseEventFeed(JsonObject eventFeedObject) {

        final EventFeed eventFeed = new EventFeed();

        eventFeed.setType(eventFeedObject.get("Type").getAsString());
        eventFeed.setApproved(eventFeedObject.get("Approved").getAsBoolean());
        eventFeed.setNotificationSent(eventFeedObject.get("NotificationSent").getAsBoolean());
        eventFeed.setViewed(eventFeedObject.get("Viewed").getAsBoolean());
        eventFeed.setRestricted(eventFeedObject.get("Restricted").getAsBoolean());

        eventFeed.setEvents(DeserializerUtil.getStringList(eventFeedObject, "Events"));

        eventFeed.setLastEventTimestamp(DeserializerUtil.parseTimestamp(eventFeedObject, "LastEventTimestamp", "yyyy-MM-dd'T'HH:mm:ssZ"));

        return eventFeed;
    }

}
