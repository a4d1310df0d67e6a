package com.rentalio.flexmls.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A holder for {@link LocationItem}s.
 * <p/>
 * Needed to be able to pass around LocationItems in a form that can be placed in extras for Activities
 * (by upcasting it as a {@link android.os.Parcelable}).
 */
public class LocationItemHolder implements Parcelable {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(LocationItemHolder.class);

    /**
     * Kept in insertion order and may hold duplicates. Duplicates are only collapsed when read
     * through getLocationItems.
     */
    private List<LocationItem> selectedLocations;

    public LocationItemHolder() {
        selectedLocations = new LinkedList<>();
    }

    /**
     * Returns a read-only snapshot. Duplicates collapse, first-seen order is kept, and later
     * changes to the holder are not reflected.
     */
    public Set<LocationItem> getLocationItems() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(selectedLocations));
    }

    /**
     * Add a locationItem to the holder.
     * @param locationItem
     */
    public void add(LocationItem locationItem) {
        selectedLocations.add(locationItem);
    }

    /**
     * Add a collection of items to this holder.
     * @param items
     */
    public void add(Collection<LocationItem> items) {
        selectedLocations.addAll(items);
    }

    /**
     * Sets the current lists of items this holder contains.
     * @param items
     */
    public void set(List<LocationItem> items) {
        // Keeps the caller's list itself, so later changes to it show through here. The list must
        // be modifiable, or add and remove throw UnsupportedOperationException.
        selectedLocations = items;
    }

    /**
     * Remove a LocationItem.
     * @param location
     */
    public void remove(LocationItem location) {
        // Removes only the first equal entry, so a duplicate stays visible.
        selectedLocations.remove(location);
    }

    /**
     * Answers with {@code true} if one or more contained {@link LocationItem} is boundary information,
     * {@code false} otherwise.
     * @return {@code true} or {@code false}
     */
    public boolean containsBoundary() {
        for (LocationItem locationItem : selectedLocations) {
            // Only LocationItemExt instances with a shape count; plain LocationItems never do.
            if (locationItem instanceof LocationItemExt && ((LocationItemExt) locationItem).getShape() != null) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Methods for implementing Parcelable
    // ------------------------------------------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as one parcelable array in list order; the parcel constructor reads it back in
        // the same order.
        out.writeParcelableArray(selectedLocations.toArray(new LocationItem[selectedLocations.size()]), 0);
    }

    public static final Parcelable.Creator<LocationItemHolder> CREATOR = new Creator<LocationItemHolder>() {
        @Override
        public LocationItemHolder createFromParcel(Parcel source) {
            return new LocationItemHolder(source);
        }

        @Override
        public LocationItemHolder[] newArray(int size) {
            return new LocationItemHolder[size];
        }
    };

    private LocationItemHolder(Parcel in) {
        // Must run first so that selectedLocations exists before items are added to it.
        this();  // Calls the non parcel-specific constructor.
        // Reading with the LocationItem class loader lets the elements be recreated; each one is
        // then cast back to LocationItem.
        Parcelable[] parcelablePlaces = in.readParcelableArray(LocationItem.class.getClassLoader());
        LocationItem[] placesArray = new LocationItem[parcelablePlaces.length];
        for (int i = 0; i < parcelablePlaces.length; i++) {
            placesArray[i] = (LocationItem) parcelablePlaces[i];
        }
        Collections.addAll(selectedLocations, placesArray);
    }

    @Override
    public String toString() {
        return "LocationItemHolder{" +
                "selectedLocations=" + selectedLocations +
                '}';
    }
}
