/*
 * Builds the request body that creates a listing cart: one named cart with its listing ids, held
 * under a "ListingCarts" key and wrapped in a SparkRequest by getSparkRequest.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListingCartsRequest {

    @SerializedName("ListingCarts")
    private List<ListingCartRequest> listingCartRequests;

    public void setListingCartRequests(List<ListingCartRequest> listingCartRequests) {
        this.listingCartRequests = listingCartRequests;
    }

    public ListingCartsRequest(String listingCartName, final List<String> listingIds) {
        // Defaults autoName to false.
        this(listingCartName, false, listingIds);
    }

    public ListingCartsRequest(String listingCartName, boolean autoName, final List<String> listingIds) {
        ListingCartRequest listingCartRequest = new ListingCartRequest(listingCartName, autoName, listingIds);
        // The list starts with exactly one cart request; setListingCartRequests can replace it
        // afterwards.
        listingCartRequests = new ArrayList<ListingCartRequest>(1);
        listingCartRequests.add(listingCartRequest);
    }

    public SparkRequest<ListingCartsRequest> getSparkRequest() {

        SparkRequest<ListingCartsRequest> request = new SparkRequest<>();
        request.setData(this);
        return request;
    }

    private class ListingCartRequest {

        @SerializedName("Name")
        private String name;

        @SerializedName("AutoName")
        private boolean autoName;

        @SerializedName("ListingIds")
        private List<String> listingIds;

        /**
         * Stores the caller's listingIds list itself, so later changes to that list show up in the
         * serialized body.
         */
        private ListingCartRequest(String listingCartName, boolean autoName, final List<String> listingIds) {
            this.name = listingCartName;
            this.autoName = autoName;
            this.listingIds = listingIds;
        }

    }
}
