/*
 * Fixed set of listing sort choices. Each one pairs an order-by string with display names that are
 * resolved once, from the application's resources, when the enum is first used. The display name
 * can be replaced later. toString returns it, so adapters show it, and lookups by display name
 * match against it.
 */
package com.rentalio.flexmls.results;

import android.content.res.Resources;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.ListItem;

/**
 * Standard sorting options
 */
public enum StandardSort {
    /**
     * An empty order-by string. An unknown name in lookupOrderByFromDisplayName returns the same
     * value.
     */
    RecommendedOrder("", R.string.recommended_order, R.string.standard_sorts),
    ModificationTimestampDescending("-ModificationTimestamp", R.string.new_or_recently_changed_first,
            R.string.standard_sorts),
    CurrentPriceDescending("-CurrentPrice", R.string.price_high_to_low, R.string.standard_sorts),
    CurrentPriceAscending("+CurrentPrice", R.string.price_low_to_high, R.string.standard_sorts),
    /**
     * Within the same status, listings fall back to descending price. Every sort from here to the
     * end uses this second key.
     */
    MlsStatusAscending("+MlsStatus,-CurrentPrice", R.string.status, R.string.standard_sorts),
    CityAscending("+City,-CurrentPrice", R.string.city, R.string.standard_sorts),
    DOMAscending("+DaysOnMarket,-CurrentPrice", R.string.dom, R.string.standard_sorts),
    CDOMAscending("+CumulativeDaysOnMarket,-CurrentPrice", R.string.cdom, R.string.standard_sorts),
    BedsTotalAscending("+BedsTotal,-CurrentPrice", R.string.bedrooms, R.string.standard_sorts),
    BathsTotalAscending("+BathsTotal,-CurrentPrice", R.string.bathrooms, R.string.standard_sorts);

    private final String orderByString;
    private final int categoryDisplayNameResourceId;
    private final String categoryDisplayName;
    private final int displayNameResourceId;
    private String displayName;
    private ListItem listItem;

    StandardSort(String orderByString, int displayNameResourceId, int categoryDisplayNameResourceId) {
        // Needs the application instance when the enum class initializes, so a constant touched
        // before that point cannot load its strings.
        Resources resources = FlexMlsApplication.getInstance().getContext().getResources();

        this.orderByString = orderByString;
        this.displayNameResourceId = displayNameResourceId;
        displayName = resources.getString(displayNameResourceId);
        this.categoryDisplayNameResourceId = categoryDisplayNameResourceId;
        categoryDisplayName = resources.getString(categoryDisplayNameResourceId);
    }

    public String getOrderByString() {
        return orderByString;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public int getDisplayNameResourceId() {
        return displayNameResourceId;
    }

    public int getCategoryDisplayNameResourceId() {
        return categoryDisplayNameResourceId;
    }

    public static String lookupOrderByFromDisplayName(String displayName) {
        for (StandardSort sort : StandardSort.values()) {
            // Linear scan that returns the first match. For example, the text behind
            // price_high_to_low gives "-CurrentPrice".
            if (sort.getDisplayName().equals(displayName)) {
                return sort.getOrderByString();
            }
        }
        return "";
    }

    public ListItem getListItem() {
        if (listItem == null) {
            // Built once from the display name current at the first call. A later setDisplayName
            // does not change this item.
            listItem = new ListItem(getDisplayName(), -1);
        }
        return listItem;
    }
}
