package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A document attached to a listing, from listings/{id}/documents or StandardFields.Documents. The
 * file type is told by the extension of the Uri.
 */
public class ListingDocument implements Parcelable {
    @SerializedName("Name")
    private String name;

    @SerializedName("Uri")
    private String uri;

    public ListingDocument() {
    }

    /**
     * Reads in the order writeToParcel writes: name, then uri.
     */
    private ListingDocument(Parcel in) {
        name = in.readString();
        uri = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uri);
    }

    public static final Parcelable.Creator<ListingDocument> CREATOR = new Parcelable.Creator<ListingDocument>() {
        @Override
        public ListingDocument createFromParcel(Parcel in) {
            return new ListingDocument(in);
        }

        @Override
        public ListingDocument[] newArray(int size) {
            return new ListingDocument[size];
        }
    };
}
