/*
 * Represents one saved search with its news feeds and a subscription summary, filled either by
 * Gson or by one of two constructors. The news feed list drives getActiveNewsFeed,
 * isActiveSubscription and swapNewsFeed. The subscription count comes separately from the summary
 * object, so the two are read independently.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SavedSearch {
    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Id")
    private String id;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Filter")
    private String filter;

    @SerializedName("QuickSearchId")
    private String quickSearchId;

    @SerializedName("ModificationTimestamp")
    private String modificationTimestamp;

    @SerializedName("Provided")
    private String provided;

    @SerializedName("NewsFeedSubscriptionSummary")
    private NewsFeedSubscriptionSummary newsFeedSubscriptionSummary;

    @SerializedName("NewsFeeds")
    private List<NewsFeed> newsFeeds;

    /**
     * Sets only name and id; every other field, newsFeeds included, stays null.
     */
    public SavedSearch(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Copies name, id and timestamp from the item, sets the remaining strings to empty and sets
     * newsFeeds to an empty list. As a result, getters return "" rather than null, and
     * swapNewsFeed and the active-feed checks have a list to work on.
     */
    public SavedSearch(SearchInfo item) {
        this.name = item.getName();
        this.id = item.getId();
        this.modificationTimestamp = item.getModificationTimestamp();

        this.filter = "";
        this.description = "";
        this.resourceUri = "";
        this.ownerId = "";
        this.quickSearchId = "";
        this.provided = "";

        this.newsFeeds = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getFilter() {
        return filter;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getDescription() {
        return description;
    }

    public String getQuickSearchId() {
        return quickSearchId;
    }

    public String getModificationTimestamp() {
        return modificationTimestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<NewsFeed> getNewsFeeds() {
        return newsFeeds;
    }

    /**
     * Returns the first feed in list order whose isActive is true, or null when none is active or
     * the list is null. isActiveSubscription applies the same test but only reports whether such a
     * feed exists.
     */
    public NewsFeed getActiveNewsFeed() {
        if (newsFeeds != null) {
            for (NewsFeed newsFeed : newsFeeds) {
                if (newsFeed.isActive()) {
                    return newsFeed;
                }
            }
        }
        return null;
    }

    public void setNewsFeeds(List<NewsFeed> newsFeeds) {
        this.newsFeeds = newsFeeds;
    }

    public void swapNewsFeed(NewsFeed oldNewsFeed, NewsFeed newNewsFeed) {
        // indexOf finds the first element equal to oldNewsFeed under NewsFeed's equals, so only
        // that one slot is replaced, in place. If no element matches, the list is left as it was.
        int oldNewsFeedIndex = newsFeeds.indexOf(oldNewsFeed);
        if (oldNewsFeedIndex != -1) {
            newsFeeds.set(oldNewsFeedIndex, newNewsFeed);
        }
    }

    public boolean isActiveSubscription() {
        if (newsFeeds == null) {
            return false;
        }

        for (NewsFeed newsFeed : newsFeeds) {
            if (newsFeed.isActive()) {
                return true;
            }
        }
        return false;
    }

    public String getProvided() {
        return provided;
    }

    public boolean isProvided() {
        // Only the exact lower-case string "true" counts, so "TRUE" or null both give false.
        return "true".equals(getProvided());
    }

    public int getTotalActiveSubscriptionsCount() {
        // Zero when the reply had no NewsFeedSubscriptionSummary; this count is not derived from
        // newsFeeds.
        return newsFeedSubscriptionSummary == null ? 0 : newsFeedSubscriptionSummary.totalActiveSubscriptionsCount;
    }

    @Override
    public String toString() {
        return "SavedSearch{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", filter='" + filter + '\'' +
                ", quickSearchId='" + quickSearchId + '\'' +
                ", modificationTimestamp='" + modificationTimestamp + '\'' +
                ", provided='" + provided + '\'' +
                ", newsFeeds=" + newsFeeds +
                ", totalActiveSubscriptionsCount=" + getTotalActiveSubscriptionsCount() +
                '}';
    }

    private static class NewsFeedSubscriptionSummary {
        @SerializedName("ActiveSubscription")
        private boolean activeSubscription;

        @SerializedName("TotalActiveSubscriptionsCount")
        private int totalActiveSubscriptionsCount;
    }
}
