/*
 * Loads contacts for the contacts list in pages of 25 through the contacts API, matching the
 * search text anywhere in the display name, primary email or primary phone. A search string that
 * differs from the previous call restarts at page 1, while the same string asks for the page after
 * the last one loaded, which is how scrolling pulls further pages. Results and failures go back to
 * PeopleSupport, which owns the list, the progress bar and the retrieving flag.
 */
package com.rentalio.flexmls.people;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.util.NavFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ContactSupport extends PeopleSupport<ContactInfo> {
    private String oldSearchString;

    ContactSupport(NavFragment parent, ArrayAdapter<ContactInfo> listAdapter) {
        super(parent, listAdapter);
    }

    @Override
    protected void doFetchData(String searchString) {
        getProgressBar().setVisibility(View.VISIBLE);

        // The first call compares against a null previous string, so it always counts as new.
        boolean isNewSearch = !searchString.equals(oldSearchString);

        Map<String, String> options = new HashMap<>(isNewSearch ? 4 : 5);
        options.put("_page", String.valueOf(isNewSearch ? 1 : getTargetPage()));
        options.put("_pagination", "1");
        options.put("_limit", String.valueOf(25));
        options.put("_expand", "VowEnabled");

        if (!searchString.isEmpty()) {
            // %1$s repeats the one escaped value in all three clauses, so "ann" yields DisplayName
            // Eq '*ann*' Or PrimaryEmail Eq '*ann*' Or PrimaryPhoneNumber Eq '*ann*'.
            options.put("_filter", String.format("DisplayName Eq '*%1$s*' Or PrimaryEmail Eq '*%1$s*' Or PrimaryPhoneNumber Eq '*%1$s*'", ApiUtil.escapeFilterValue(searchString)));
        }

        // Recorded before the response arrives, so a scroll fetch with the same text counts as a
        // continuation.
        oldSearchString = searchString;
        FlexMlsServiceFactory.instance().getEmissaryApiService().getContacts(options, new Callback<SparkResponse<ContactInfo>>() {
            @Override
            public void success(SparkResponse<ContactInfo> sparkContactSparkResponse, Response response) {
                dataRetrieved(sparkContactSparkResponse.getResponseData().getResults(), sparkContactSparkResponse.getResponseData().getPagination());
            }

            @Override
            public void failure(RetrofitError error) {
                ApiUtil.getInstance().handleRetrofitError(getParent().getActivity(), error);
                retrievalFinished();
            }
        });
    }

    @Override
    protected void showDetail(ContactInfo data) {
        Bundle args = new Bundle();
        args.putString("contact_id", data.getId());
        NavManager.instance().updateNav(MainNavTab.PEOPLE, AgentOfficeContactDetailsFragment.class, args);
    }
}
