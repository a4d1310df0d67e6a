/*
 * Models a quick-launch reply and regroups its mixed results into per-category lists. The
 * constructor first creates empty lists, so the category lists, and recentSearches when the reply
 * lacks it, are not null. Gson then fills the annotated fields, and initResultCategoryLists must
 * then be called once to sort results into contacts, listings, members, offices and saved
 * searches. The recent and saved search getters return fresh copies that can drop draft entries
 * without touching the stored lists.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.Constant;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class QuickLaunchResponse {
    /**
     * Only Contact, ListingAddress, ListingNumber, Member, Office and SavedSearch are routed into
     * lists; the other names are never matched here.
     */
    public enum QLInfoCategory {StartNewSearch, QuickSearch, SavedSearch, RecentSearch, DraftSearch, ListingAddress, ListingNumber, Member, Contact, Office}


    @SerializedName("DraftSearches")
    private List<QLInfo> draftSearches;

    @SerializedName("LanguageSearches")
    private List<QLInfo> languageSearches;

    @SerializedName("QuickSearches")
    private List<QLInfo> quickSearches;

    @SerializedName("RecentSearches")
    private List<QLInfo> recentSearches;

    @SerializedName("Results")
    private List<QLInfo> results;

    @SerializedName("Query")
    private String sparkQuery;

    @SerializedName("Success")
    private Boolean success;

    // Lists sorted by category
    private List<QLInfo> contacts;
    private List<QLInfo> listings;
    private List<QLInfo> members;
    private List<QLInfo> offices;
    private List<QLInfo> savedSearches;

    /**
     * Runs before Gson sets any fields, so the lists made here stay in place for keys the JSON
     * omits.
     */
    public QuickLaunchResponse() {
        initResultCategoryListObjects();
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getSparkQuery() {
        return sparkQuery;
    }

    public List<QLInfo> getResults() {
        return results;
    }

    public List<QLInfo> getDraftSearches() {
        return draftSearches;
    }

    public List<QLInfo> getQuickSearches() {
        return quickSearches;
    }

    public List<QLInfo> getRecentSearches(boolean includeDrafts) {
        // Copies into a new LinkedList so that removing drafts leaves recentSearches unchanged.
        // The ListIterator's remove is used because removing through the list inside a for-each
        // loop would throw ConcurrentModificationException.
        List<QLInfo> totalRecentSearches = new LinkedList<>(recentSearches);

        if (!includeDrafts) {
            // Remove Type DraftSearch searches
            ListIterator<QLInfo> searchIterator = totalRecentSearches.listIterator();
            while (searchIterator.hasNext()) {
                QLInfo qlInfo = searchIterator.next();
                // Drafts are recognised by Type, not Category. With three entries where only the
                // middle one has the draft type and includeDrafts false, the copy keeps the first
                // and third.
                if (Constant.QUICK_LAUNCH_TYPE_DRAFT_SEARCH.equals(qlInfo.getType())) {
                    searchIterator.remove();
                }
            }
        }

        return totalRecentSearches;
    }

    public List<QLInfo> getLanguageSearches() {
        return languageSearches;
    }

    public List<QLInfo> getListings() {
        return listings;
    }

    public List<QLInfo> getMembers() {
        return members;
    }

    public List<QLInfo> getContacts() {
        return contacts;
    }

    public List<QLInfo> getOffices() {
        return offices;
    }

    public List<QLInfo> getSavedSearches(boolean includeDrafts) {
        // Create list to store all SavedSearches
        List<QLInfo> totalSavedSearches = new LinkedList<>(savedSearches);

        // Same filtering as getRecentSearches, but over savedSearches, which holds only what
        // initResultCategoryLists copied from results, so it is empty until that method runs.
        if (!includeDrafts) {
            // Remove Type DraftSearch searches
            ListIterator<QLInfo> searchIterator = totalSavedSearches.listIterator();
            while (searchIterator.hasNext()) {
                QLInfo qlInfo = searchIterator.next();
                if (Constant.QUICK_LAUNCH_TYPE_DRAFT_SEARCH.equals(qlInfo.getType())) {
                    searchIterator.remove();
                }
            }
        }
        return totalSavedSearches;
    }

    public void initResultCategoryLists() {
        // A null or empty results list leaves every category list empty. Each call appends without
        // clearing, so it should run once per response.
        if (results != null && results.size() > 0) {
            for (QLInfo qlInfo : results) {
                if (QLInfoCategory.Contact.name().equals(qlInfo.getCategory())) {
                    contacts.add(qlInfo);
                } else if (QLInfoCategory.ListingAddress.name().equals(qlInfo.getCategory())) {
                    listings.add(qlInfo);
                } else if (QLInfoCategory.ListingNumber.name().equals(qlInfo.getCategory())) {
                    listings.add(qlInfo);
                } else if (QLInfoCategory.Member.name().equals(qlInfo.getCategory())) {
                    members.add(qlInfo);
                } else if (QLInfoCategory.Office.name().equals(qlInfo.getCategory())) {
                    offices.add(qlInfo);
                } else if (QLInfoCategory.SavedSearch.name().equals(qlInfo.getCategory())) {
                    savedSearches.add(qlInfo);
                }
            }
        }
    }

    private void initResultCategoryListObjects() {
        if (contacts == null) {
            contacts = new LinkedList<>();
        }
        if (members == null) {
            members = new LinkedList<>();
        }
        if (offices == null) {
            offices = new LinkedList<>();
        }
        if (savedSearches == null) {
            savedSearches = new LinkedList<>();
        }
        if (listings == null) {
            listings = new LinkedList<>();
        }
        if (recentSearches == null) {
            recentSearches = new LinkedList<>();
        }
    }

    /**
     * One quick-launch entry. Its Category decides which list initResultCategoryLists puts it in,
     * while its Type decides whether the search getters treat it as a draft.
     */
    public static class QLInfo {
        @SerializedName("Category")
        private String category;

        @SerializedName("Description")
        private String description;

        @SerializedName("Id")
        private String id;

        @SerializedName("Name")
        private String name;

        @SerializedName("Type")
        private String type;

        /**
         * The JSON key SparkQuery is held as filter and read through getFilter.
         */
        @SerializedName("SparkQuery")
        private String filter;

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

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        @Override
        public String toString() {
            return "QLInfo{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", category='" + category + '\'' +
                    ", type='" + type + '\'' +
                    ", description='" + description + '\'' +
                    ", filter='" + filter + '\'' +
                    '}';
        }
    }
}
