/*
 * Response envelope whose "D" member reports success and a last-updated value, kept as unparsed
 * text.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class SparkResponseLastUpdated {

    @SerializedName("D")
    private ResponseDataLastUpdated d;

    public ResponseDataLastUpdated getResponseData() {
        return d;
    }

    public static class ResponseDataLastUpdated {
        @SerializedName("Success")
        private Boolean success;

        @SerializedName("LastUpdated")
        private String lastUpdated;

        /**
         * Boxed, so the result is null when the response omits "Success".
         */
        public Boolean getSuccess() {
            return success;
        }

        public String getLastUpdated() {
            return lastUpdated;
        }
    }
}
