/*
 * Read-only view of one portal listing category as mapped from JSON: an enabled flag, a filter
 * string, a label, a category name and two URIs. With no setters or logic, its values come only
 * from deserialization.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class PortalListingCategory {
    @SerializedName("Enabled")
    private boolean enabled;

    @SerializedName("Filter")
    private String filter;

    @SerializedName("Label")
    private String label;

    @SerializedName("ListingUri")
    private String listingUri;

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Category")
    private String category;

    public String getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getFilter() {
        return filter;
    }

    public String getLabel() {
        return label;
    }

    public String getListingUri() {
        return listingUri;
    }

    public String getResourceUri() {
        return resourceUri;
    }
}
