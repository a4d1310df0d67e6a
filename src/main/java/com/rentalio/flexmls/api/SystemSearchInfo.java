/*
 * Gson-mapped search defaults for the system: default MLS IDs, three sets of default status values
 * for different search contexts, and a map of off-market listing ranges. The getters return the
 * arrays as they were stored, except the my-listings statuses, which fall back to an empty array.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SystemSearchInfo {
    @SerializedName("DefaultMlsId")
    private String[] defaultMlsId;
    @SerializedName("DefaultMlsStatus")
    private String[] defaultMlsStatus;
    @SerializedName("MyListingsDefaultMlsStatus")
    private String[] myListingsDefaultMlsStatus;
    @SerializedName("NewSearchDefaultMlsStatus")
    private String[] newSearchDefaultMlsStatus;
    @SerializedName("OffMarketListingsRange")
    private Map<String, String> offMarketListingsRange;

    public Map<String, String> getOffMarketListingsRange() {
        return offMarketListingsRange;
    }

    public String[] getDefaultMlsStatus() {
        return defaultMlsStatus;
    }

    public void setDefaultMlsStatus(String[] defaultMlsStatus) {
        this.defaultMlsStatus = defaultMlsStatus;
    }

    public String[] getMyListingsDefaultMlsStatus() {
        // Substitutes an empty array when the key was absent, so callers can iterate without a
        // null check. The other array getters can still return null.
        return myListingsDefaultMlsStatus == null ? new String[0] : myListingsDefaultMlsStatus;
    }

    public void setMyListingsDefaultMlsStatus(
            String[] myListingsDefaultMlsStatus) {
        this.myListingsDefaultMlsStatus = myListingsDefaultMlsStatus;
    }

    public String[] getNewSearchDefaultMlsStatus() {
        return newSearchDefaultMlsStatus;
    }

    public String[] getDefaultMlsId() {
        return defaultMlsId;
    }
}
