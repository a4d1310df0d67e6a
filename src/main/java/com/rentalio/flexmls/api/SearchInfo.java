package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the recent searches list (flexiapi/recent/search), read from it and posted to it.
 * Sod tells the kind of entry; saved searches have "savedsearch".
 */
public class SearchInfo {
    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Sod")
    private String sod;

    @SerializedName("Client")
    private String client;

    @SerializedName("Type")
    private String type;

    @SerializedName("ModificationTimestamp")
    private String modificationTimestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSod() {
        return sod;
    }

    public void setSod(String sod) {
        this.sod = sod;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModificationTimestamp() {
        return modificationTimestamp;
    }
}
