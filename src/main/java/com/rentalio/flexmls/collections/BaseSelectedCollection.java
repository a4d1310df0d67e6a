package com.rentalio.flexmls.collections;

import android.content.SharedPreferences;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Tracks the listings that are currently selected, as a special collection, throughout the entire app.
 */
public abstract class BaseSelectedCollection {


    /**
     * Created on first use by getInstance. It is always a SelectedCollection.
     */
    private static BaseSelectedCollection theInstance = null;

    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which is the key order used in
     * getFilter.
     */
    private final Set<String> selectedListingIds = new LinkedHashSet<String>();

    protected BaseSelectedCollection() {
    }

    /**
     * Returns the singleton instance of the SelectedCollection.
     */
    public static BaseSelectedCollection getInstance() {
        if (theInstance == null) {
            theInstance = new SelectedCollection();
        }

        return theInstance;
    }

    /**
     * Adds the listings to the currently selected collection of listings.
     */
    public void addListings(List<String> listingIds) {
        // The badge is updated once per call, even if the set did not change.
        selectedListingIds.addAll(listingIds);
        updateSelectedListingBadge();
    }

    public void addListing(String listingId) {
        selectedListingIds.add(listingId);
        updateSelectedListingBadge();
    }

    /**
     * Removes the listings from the currently selected collection of listings.
     */
    public void removeListings(List<String> listingIds) {
        selectedListingIds.removeAll(listingIds);
        updateSelectedListingBadge();
    }

    public void removeListing(String listingId) {
        selectedListingIds.remove(listingId);
        updateSelectedListingBadge();
    }

    /**
     * Gets the (modifiable) collection of currently selected listingIds.
     */
    public Set<String> getSelectedListingIds() {
        // Changes made through the returned set do not call updateSelectedListingBadge.
        return selectedListingIds;
    }

    /**
     * Clears all the listing ids that are currently being tracked.
     */
    public void clearListings() {
        selectedListingIds.clear();
        updateSelectedListingBadge();
    }

    /**
     * Returns a count of the currently selected listings.
     */
    public int getCount() {
        return selectedListingIds.size();
    }

    /**
     * Returns true if the selected listing ids contains the query item, false otherwise.
     */
    public boolean isSelected(String query) {
        return selectedListingIds.contains(query);
    }

    /**
     * Returns a filter to be applied to a SparkQL query.
     */
    public String getFilter() {
        List<String> arrayList = new LinkedList<String>(selectedListingIds);
        // Produces "<mls filter> AND <listing key filter>".
        final String ANDED_SUB_FILTER_FORMAT = "%s %s %s";

        String mlsFilter = ApiUtil.getInstance().mlsIdEquals(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
        String listingKeysFilter = ApiUtil.fieldEqualsValueList(StandardFieldName.ListingKey.name(), arrayList, "'", ",");
        return String.format(ANDED_SUB_FILTER_FORMAT, mlsFilter, "AND", listingKeysFilter);
    }

    /**
     * Saves the current state of the selected collection to storage.
     */
    public void saveState() {
        SharedPreferences.Editor selectedListingIdsEditor = GeneralUtil.getSharedPreferencesForUser().edit();
        selectedListingIdsEditor.putStringSet("selected_collection_listings", selectedListingIds);
        // commit writes synchronously on the calling thread.
        selectedListingIdsEditor.commit();
    }

    /**
     * Attempts to restore the state of the selected collection from storage.
     */
    public void restoreState() {
        SharedPreferences prefs = GeneralUtil.getSharedPreferencesForUser();
        // Stored ids are merged into the current ones, not swapped in. When nothing is stored, the
        // default is the current set, so nothing changes. The badge is not updated here.
        selectedListingIds.addAll(prefs.getStringSet("selected_collection_listings", selectedListingIds));
    }

    /**
     * The selected collection is updated in many ways so we need to push the message down to platform specific code.
     */
    public abstract void updateSelectedListingBadge();

}
