/*
 * Builds the body of a saved-search request and wraps it in a SparkRequest as its data. The static
 * create methods cover name-only and tag-only bodies through the four-argument form. The public
 * constructor plus the instance create() cover a body with contact ids.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class SavedSearchRequest {
    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Filter")
    private String filter;

    @SerializedName("Tags")
    List<String> tags;

    @SerializedName("ContactIds")
    List<String> contactIds;

    public static SparkRequest<SavedSearchRequest> create(String name) {
        return create(name, null, null, null);
    }

    public static SparkRequest<SavedSearchRequest> createTagRequest(String tag) {
        return create(null, null, null, tag);
    }

    public static SparkRequest<SavedSearchRequest> create(String name, String description, String filter, String tag) {
        SparkRequest<SavedSearchRequest> savedSearchSparkRequest = new SparkRequest<>();

        List<String> tags = null;
        // A null or empty tag leaves tags null instead of a one-element list, so
        // createTagRequest("") yields a body with no name and no tags.
        if (tag != null && tag.length() > 0) {
            tags = new LinkedList<>();
            tags.add(tag);
        }
        SavedSearchRequest savedSearchRequest = new SavedSearchRequest(name, description, filter, tags);
        savedSearchSparkRequest.setData(savedSearchRequest);
        return savedSearchSparkRequest;
    }

    private SavedSearchRequest(String name, String description, String filter, List<String> tags) {
        this.name = name;
        this.description = description;
        this.filter = filter;
        this.tags = tags;
    }

    /**
     * Leaves description and tags null; only name, filter and contactIds are set.
     */
    public SavedSearchRequest(String name, String filter, List<String> contactIds) {
        this.name = name;
        this.filter = filter;
        this.contactIds = contactIds;
    }

    public SparkRequest<SavedSearchRequest> create() {
        SparkRequest<SavedSearchRequest> savedSearchSparkRequest = new SparkRequest<>();
        // Wraps this same object rather than a copy.
        savedSearchSparkRequest.setData(this);
        return savedSearchSparkRequest;
    }


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFilter() {
        return filter;
    }

    public List<String> getTags() {
        return tags;
    }

}
