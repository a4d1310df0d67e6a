/*
 * Mirrors the JSON body of an omni search reply: the echoed Query, a Success flag, a SparkQl
 * string for a plain address search, and a list of results. Each result carries only its Type
 * string and an optional Listing with address, id, MLS id and number. All of these are read-only,
 * since the class has no setters.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OmniSearchResponse {
    @SerializedName("Query")
    private String query;

    @SerializedName("Results")
    private List<OmniResult> results;

    @SerializedName("SimpleAddressSearchSparkQl")
    private String simpleAddressSearchSparkQl;

    @SerializedName("Success")
    private Boolean success;

    public String getSimpleAddressSearchSparkQl() {
        return simpleAddressSearchSparkQl;
    }

    public List<OmniResult> getResults() {
        return results;
    }

    /**
     * Boxed Boolean, so a reply without a Success key gives null rather than false.
     */
    public Boolean getSuccess() {
        return success;
    }

    public String getQuery() {
        return query;
    }

    public static class Listing {
        @SerializedName("Address")
        private String address;
        @SerializedName("Id")
        private String id;
        @SerializedName("MlsId")
        private String mlsId;
        /**
         * The JSON key Number lands in the mlsNumber field.
         */
        @SerializedName("Number")
        private String mlsNumber;

        public String getAddress() {
            return address;
        }

        public String getId() {
            return id;
        }

        public String getMlsId() {
            return mlsId;
        }

        public String getMlsNumber() {
            return mlsNumber;
        }
    }

    public static class OmniResult {
        @SerializedName("Listing")
        private Listing listing;

        @SerializedName("Type")
        private String type;

        public Listing getListing() {
            return listing;
        }

        public String getType() {
            return type;
        }
    }
}
