/*
 * Holds one listing cart as Gson maps it from JSON through the SerializedName keys, and lets it
 * travel between Android components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: resource URI, id, name and cart type, then the
 * listing id list, the count and the two vow lists. Each list is preceded by a presence byte, so a
 * null list comes back as null rather than as an empty list.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListingCart implements Parcelable {

    @SerializedName("Id")
    String id;

    @SerializedName("Name")
    String name;

    @SerializedName("ListingIds")
    List<String> listingIds;

    /**
     * listingCount is stored apart from listingIds; nothing here keeps it equal to
     * listingIds.size(), and only JSON or a parcel sets it.
     */
    @SerializedName("ListingCount")
    int listingCount;

    @SerializedName("PortalCartType")
    String portalCartType;

    @SerializedName("ResourceUri")
    String resourceUri;

    @SerializedName("VowAdded")
    List<String> vowAddedIds;

    @SerializedName("VowRemoved")
    List<String> vowRemovedIds;

    public String getPortalCartType() {

        return portalCartType;
    }

    public void setPortalCartType(String portalCartType) {

        this.portalCartType = portalCartType;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public List<String> getListingIds() {
        return listingIds;
    }

    public void setListingIds(List<String> listingIds) {

        this.listingIds = listingIds;
    }

    public int getListingCount() {
        return listingCount;
    }

    public List<String> getVowAddedIds() {

        return vowAddedIds;
    }

    public List<String> getVowRemovedIds() {

        return vowRemovedIds;
    }

    public void setVowAddedIds(List<String> vowAddedIds) {

        this.vowAddedIds = vowAddedIds;
    }

    public void setVowRemovedIds(List<String> vowRemovedIds) {

        this.vowRemovedIds = vowRemovedIds;
    }

    @Override
    public String toString() {

        // The id, name and count are always printed, even when null, and the ids are appended only
        // for a non-null list, e.g. "ListingCart: 7, Favorites, 2, [a, b]".
        StringBuilder stringBuilder = new StringBuilder().append("ListingCart: ").append(id).append(", ").append(name).append(", ").append(listingCount);

        if (listingIds != null) {
            stringBuilder.append(", [").append(Joiner.on(", ").join(listingIds)).append("]");
        }

        return stringBuilder.toString();
    }

    ////////////////////////////////////////////////////////
    // Parcelable implementation
    ////////////////////////////////////////////////////////

    public static final Creator<ListingCart> CREATOR = new Creator<ListingCart>() {
        @Override
        public ListingCart createFromParcel(Parcel parcel) {

            return new ListingCart(parcel);
        }

        @Override
        public ListingCart[] newArray(int i) {

            return new ListingCart[i];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; changing either order without the other shifts
     * every later value.
     */
    private ListingCart(Parcel parcel) {

        resourceUri = parcel.readString();
        id = parcel.readString();
        name = parcel.readString();
        portalCartType = parcel.readString();
        // A byte of 1 marks a written list and anything else yields null, so null survives the
        // round trip as null.
        if (parcel.readByte() == 1) {
            listingIds = new ArrayList<String>();
            // readList appends into the list it is given, so a fresh ArrayList must exist before
            // the call.
            parcel.readList(listingIds, String.class.getClassLoader());
        } else {
            listingIds = null;
        }
        listingCount = parcel.readInt();
        if (parcel.readByte() == 1) {
            vowAddedIds = new ArrayList<String>();
            parcel.readList(vowAddedIds, String.class.getClassLoader());
        } else {
            vowAddedIds = null;
        }
        if (parcel.readByte() == 1) {
            vowRemovedIds = new ArrayList<String>();
            parcel.readList(vowRemovedIds, String.class.getClassLoader());
        } else {
            vowRemovedIds = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(resourceUri);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(portalCartType);
        // This presence byte is what the constructor's readByte checks before it calls readList.
        if (listingIds == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(listingIds);
        }
        parcel.writeInt(listingCount);
        if (vowAddedIds == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(vowAddedIds);
        }
        if (vowRemovedIds == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(vowRemovedIds);
        }
    }
}
