/*
 * Pairs a news feed event's id and resource URI with its listing and event feed, and builds the
 * request body that marks an event as approved or viewed. MarkRequestMap(Viewed, true) holds
 * NewsFeed mapped to a map of Viewed to true, which serializes as {"NewsFeed":{"Viewed":true}}.
 */
package com.rentalio.flexmls.api;

import java.util.HashMap;
import java.util.Map;

public class NewsFeedEvent {
    public static final String RESOURCE_URI = "ResourceUri";
    public static final String ID = "Id";
    public static final String NEWS_FEED = "NewsFeed";
    public static final String STANDARD_FIELDS = "StandardFields";

    private String resourceUri;

    private String id;

    private Listing listing;

    private EventFeed eventFeed;

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Listing getListing() {
        return listing;
    }

    public void setListing(Listing listing) {
        this.listing = listing;
    }

    public EventFeed getEventFeed() {
        return eventFeed;
    }

    public void setEventFeed(EventFeed eventFeed) {
        this.eventFeed = eventFeed;
    }

    @Override
    public String toString() {
        return "NewsFeedEvent{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", listing=" + listing +
                ", eventFeed=" + eventFeed +
                '}';
    }

    /**
     * Each map holds one entry under the NewsFeed key, whose inner map holds exactly one mark type
     * with its flag.
     */
    public static class MarkRequestMap extends HashMap<String, Map<String, Boolean>>{

        public MarkRequestMap(MarkType markType, boolean read){
            Map<String, Boolean> markMap = new HashMap<>();
            // name() gives the constant's declared name, Approved or Viewed, as the inner key.
            markMap.put(markType.name(), read);
            put(NEWS_FEED, markMap);
        }

        /**
         * Each call wraps this map as the data of a new SparkRequest.
         */
        public SparkRequest<MarkRequestMap> getSparkRequest() {

            SparkRequest<MarkRequestMap> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);
            return sparkRequest;
        }
    }

    public enum MarkType{
        Approved,
        Viewed;
    }
}
