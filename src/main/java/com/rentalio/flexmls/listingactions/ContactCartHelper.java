/*
 * Parcelable holder for a contact id, a showing-cart id and a list of listing carts, so the three
 * values can be stored in a Bundle. All fields start null and are set through plain accessors.
 * writeToParcel and the Parcel constructor must keep the same order: two strings, a presence byte,
 * then the list.
 */
package com.rentalio.flexmls.listingactions;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.api.ListingCart;

import java.util.ArrayList;
import java.util.List;

public class ContactCartHelper implements Parcelable {

    private String contactId = null;
    private String showingCartId = null;
    /**
     * Null and an empty list are distinct states, and the parcel format keeps them apart.
     */
    private List<ListingCart> listingCarts = null;

    public ContactCartHelper() {
    }


    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getShowingCartId() {
        return showingCartId;
    }

    public void setShowingCartId(String showingCartId) {
        this.showingCartId = showingCartId;
    }

    public List<ListingCart> getListingCarts() {
        return listingCarts;
    }

    public void setListingCarts(List<ListingCart> listingCarts) {
        this.listingCarts = listingCarts;
    }

    protected ContactCartHelper(Parcel in) {
        contactId = in.readString();
        showingCartId = in.readString();
        // Byte 1 means a list follows, possibly empty, and it is read into a new ArrayList; byte 0
        // restores null.
        if (in.readByte() == 0x01) {
            listingCarts = new ArrayList<ListingCart>();
            in.readTypedList(listingCarts, ListingCart.CREATOR);
        } else {
            listingCarts = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(showingCartId);
        // A null list writes only the 0 byte and no list data; an empty list writes 1 and an empty
        // typed list, so it comes back empty, not null.
        if (listingCarts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(listingCarts);
        }
    }

    /**
     * Android finds this static CREATOR field by name when it recreates the object from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContactCartHelper> CREATOR = new Parcelable.Creator<ContactCartHelper>() {
        @Override
        public ContactCartHelper createFromParcel(Parcel in) {
            return new ContactCartHelper(in);
        }

        @Override
        public ContactCartHelper[] newArray(int size) {
            return new ContactCartHelper[size];
        }
    };
}
