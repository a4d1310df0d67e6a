/*
 * Loads contacts page by page for the chooser list. It turns a search string into a query for the
 * contacts endpoint and hands the results and pagination back to PeopleSupport through
 * dataRetrieved, or calls retrievalFinished when the call fails.
 */
package com.rentalio.flexmls.listingactions;

import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;

import java.util.HashMap;
import java.util.Map;

class ContactSupport extends PeopleSupport<ContactInfo> {

    /**
     * Search string of the previous request; it is null before the first one, so the first call
     * always counts as a changed filter.
     */
    private String oldSearchString;

    ContactSupport(DialogFragment dialogFragment, ArrayAdapter<ContactInfo> adapter) {
        super(dialogFragment, adapter);
    }

    @Override
    protected void doFetchData(String searchString) {
        boolean filterChanged = !searchString.equals(oldSearchString);
        Map<String, String> queryMap = new HashMap<>(filterChanged ? 4 : 5);

        // A new search string restarts at page 1, for example "" followed by "sm"; repeating the
        // same string asks for getTargetPage() instead.
        int page = filterChanged ? 1 : getTargetPage();
        queryMap.put("_page", String.valueOf(page));
        queryMap.put("_pagination", "1");
        queryMap.put("_limit", String.valueOf(25));
        queryMap.put("_expand", "VowEnabled");

        if (!searchString.isEmpty()) {
            // A non-empty search becomes a prefix match on the display name: "smi" gives
            // DisplayName Eq 'smi*' after escaping. An empty string sends no filter at all.
            String searchTerm = String.format("DisplayName Eq '%s*'",
                    ApiUtil.escapeFilterValue(searchString));
            queryMap.put("_filter", searchTerm);
        }

        oldSearchString = searchString;

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ContactInfo>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getContacts(queryMap)) {
            @Override
            protected void doHandleResult(SparkResponse<ContactInfo> sparkResponse) {
                dataRetrieved(sparkResponse.getResponseData().getResults(),
                        sparkResponse.getResponseData().getPagination());
            }

            @Override
            protected void callFailed(Throwable error) {
                retrievalFinished();
            }
        });
    }

}
