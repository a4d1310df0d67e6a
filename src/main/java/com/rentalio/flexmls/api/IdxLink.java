/*
 * Models a link to a search, parsed from JSON by Gson, and turns quick-search links into
 * SearchTemplate objects. The template id comes from the link's quick search id or, failing that,
 * from its saved search.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IdxLink {
    public static final String LINK_TYPE = "LinkType";
    public static final String LINK_TYPE_QUICK_SEARCH = "QuickSearch";
    public static final String LINK_TYPE_SAVED_SEARCH = "SavedSearch";

    @SerializedName("ResourceUri")
    private String resourceUri;
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Uri")
    private String uri;
    @SerializedName("LinkId")
    private String linkId;
    @SerializedName("LinkType")
    private String linkType;
    @SerializedName("QuickSearchId")
    private String quickSearchId;
    @SerializedName("UseAsNewSearch")
    private boolean useAsNewSearch;
    @SerializedName("SearchId")
    private String searchId;
    @SerializedName("SavedSearch")
    private SavedSearch savedSearch;

    public String getId() {
        return id;
    }

    /**
     * Checked in order: a QuickSearch link with a non-null quickSearchId returns that id,
     * otherwise a saved search's quick search id is returned, and otherwise "".
     */
    public String getSearchTemplateId() {
        if (LINK_TYPE_QUICK_SEARCH.equals(linkType) && quickSearchId != null) {
            return quickSearchId;
        }
        if (savedSearch != null) {
            return savedSearch.getQuickSearchId();
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getSearchId() {
        return searchId;
    }

    /**
     * Copies only resourceUri, the resolved template id and name; the other link fields are not
     * carried over.
     */
    public SearchTemplate toSearchTemplate() {
        SearchTemplate st = new SearchTemplate();
        st.setResourceUri(resourceUri);
        st.setId(getSearchTemplateId());
        st.setName(name);
        return st;
    }

    /**
     * Keeps only links flagged useAsNewSearch whose type is QuickSearch, in input order; the list
     * is sized to the input but holds only the matches.
     */
    public static List<SearchTemplate> toSearchTemplateList(List<IdxLink> links) {
        List<SearchTemplate> stList = new ArrayList<>(links.size());
        for (IdxLink idxLink : links) {
            if (idxLink.useAsNewSearch && LINK_TYPE_QUICK_SEARCH.equals(idxLink.linkType)) {
                SearchTemplate st = idxLink.toSearchTemplate();
                stList.add(st);
            }
        }
        return stList;
    }

    @Override
    public String toString() {
        return "IdxLink{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                ", linkId='" + linkId + '\'' +
                ", linkType='" + linkType + '\'' +
                ", quickSearchId='" + quickSearchId + '\'' +
                ", searchId='" + searchId + '\'' +
                ", useAsNewSearch=" + useAsNewSearch +
                ", savedSearch=" + savedSearch +
                '}';
    }
}
