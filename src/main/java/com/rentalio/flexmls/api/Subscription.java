/*
 * A plain holder that is filled only through setters. It has no getters, so its fields are read
 * only when Gson serializes it. Tags and contact ids are sets, which Gson writes as JSON arrays.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * The saved search a news feed subscribes to; its id is the saved search's id. Sent inside news
 * feed requests, where unset fields are left out. The timestamp, like NewsFeed's, has no
 * SerializedName.
 */
public class Subscription {
    @SerializedName("Id")
    private String id;

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Filter")
    private String filter;

    /**
     * As a primitive, it defaults to 0 and is never null, so Gson writes it even when it was never
     * set.
     */
    private long modificationTimestamp;

    @SerializedName("QuickSearchId")
    private String quickSearchId;

    @SerializedName("Tags")
    private Set<String> tags;

    @SerializedName("ContactIds")
    private Set<String> contactIds;

    public void setId(String id) {
        this.id = id;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setModificationTimestamp(long modificationTimestamp) {
        this.modificationTimestamp = modificationTimestamp;
    }

    public void setQuickSearchId(String quickSearchId) {
        this.quickSearchId = quickSearchId;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up in the request.
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up in the request.
     */
    public void setContactIds(Set<String> contactIds) {
        this.contactIds = contactIds;
    }
}
