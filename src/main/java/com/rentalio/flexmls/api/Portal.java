/*
 * Describes one portal configuration as Gson reads it: identity and ownership strings, a
 * modification time held as a Date, an enabled flag, a list of required field names, and three
 * nested Permission objects. The three visibility getters expose only the Value part of each
 * Permission. The Editable part is parsed but never read here.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Portal {
    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Id")
    private String id;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("ModificationTimestamp")
    private Date modificationTimestamp;

    @SerializedName("Name")
    private String name;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("Enabled")
    private boolean enabled;

    @SerializedName("Documents")
    private Permission documents;

    @SerializedName("OpenHouses")
    private Permission openHouses;

    @SerializedName("TaxInfo")
    private Permission taxInfo;

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    @SerializedName("RequiredFields")
    List<String> requiredFields;

    public String getResourceUri() {
        return resourceUri;
    }

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public Date getModificationTimestamp() {
        return modificationTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Dereferences documents directly, so the JSON must contain a Documents object; the same holds
     * for OpenHouses and TaxInfo in the two getters below.
     */
    public boolean isDocumentsVisible() {
        return documents.value;
    }

    public boolean isOpenHousesVisible() {
        return openHouses.value;
    }

    public boolean isTaxInfoVisible() {
        return taxInfo.value;
    }

    public List<String> getRequiredFields() {
        return requiredFields;
    }

    @Override
    public String toString() {
        return "Portal{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", modificationTimestamp=" + modificationTimestamp +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", enabled=" + enabled +
                ", documents=" + documents +
                ", openHouses=" + openHouses +
                ", taxInfo=" + taxInfo +
                ", requiredFields=" + requiredFields +
                '}';
    }

    /**
     * Permission has no toString, so Portal.toString prints these three parts in Object's default
     * class-and-hash form.
     */
    private static class Permission {
        @SerializedName("Value")
        private boolean value;

        @SerializedName("Editable")
        private boolean editable;
    }
}
