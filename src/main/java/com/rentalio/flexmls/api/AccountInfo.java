/*
 * Turns an account's role into the list of localized listing-scope labels it may browse. The role
 * comes from the inherited getLevel, and each scope is offered only when its id field, filled from
 * the JSON response, is non-empty.
 */
package com.rentalio.flexmls.api;

import android.content.res.Resources;

import com.rentalio.flexmls.R;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo extends BaseAccountInfo {


    public AccountInfo() {

    }

    /**
     * Each level offers its own scope plus the broader ones above it, except MLS, which stands
     * alone; for example a MEMBER with id and companyId set but an empty officeId gets my
     * listings, then company listings.
     */
    public List<String> getMyListingsOptions(Resources resources) {
        List<String> listItems = new ArrayList<>(3);

        String myListings=resources.getString(R.string.my_listings);
        String officeListings=resources.getString(R.string.office_listings);
        String companyListings=resources.getString(R.string.company_listings);
        String mlsListings=resources.getString(R.string.mls_listings);

        Level level = getLevel();
        switch (level) {
            case MEMBER:
                if (!Strings.isNullOrEmpty(id)) listItems.add(myListings);
                if (!Strings.isNullOrEmpty(officeId)) listItems.add(officeListings);
                if (!Strings.isNullOrEmpty(companyId)) listItems.add(companyListings);
                break;
            case OFFICE:
                if (!Strings.isNullOrEmpty(officeId)) listItems.add(officeListings);
                if (!Strings.isNullOrEmpty(companyId)) listItems.add(companyListings);
                break;
            case COMPANY:
                if (!Strings.isNullOrEmpty(companyId)) listItems.add(companyListings);
                break;
            case MLS:
                if (!Strings.isNullOrEmpty(mlsId)) listItems.add(mlsListings);
                break;
            case UNKNOWN:
                break;
        }

        return listItems;
    }
}
