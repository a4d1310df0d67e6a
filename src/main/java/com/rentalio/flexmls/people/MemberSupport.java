/*
 * Loads member accounts in pages of 25 through the accounts API, always limited to UserType Member
 * and narrowed by the search text. A single search word becomes one Name clause with wildcards on
 * both sides. Several words each become their own trailing-wildcard Name clause, all joined with
 * And. As with contacts, a changed search string restarts at page 1 and a repeated one asks for
 * the next page. When a new search fails, the stored string is forgotten so that a retry is
 * treated as new again.
 */
package com.rentalio.flexmls.people;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.ApiUtil;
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

class MemberSupport extends PeopleSupport<AccountInfo> {
    private String oldSearchString;

    MemberSupport(NavFragment parent, ArrayAdapter<AccountInfo> listAdapter) {
        super(parent, listAdapter);
    }

    @Override
    protected void doFetchData(String currentSearchString) {
        getProgressBar().setVisibility(View.VISIBLE);

        // Final so the failure callback can read it.
        final boolean isNewSearch = !currentSearchString.equals(oldSearchString);

		// Always filter by user type member
		String filters = "UserType Eq 'Member'";

		if (!currentSearchString.isEmpty()) {
			String[] splitName = currentSearchString.split(" ");

			if (splitName.length == 1) {
				// Just do the single Name filter
				filters += String.format(" And Name Eq '*%s*'", ApiUtil.escapeFilterValue(currentSearchString));
			} else {
				// Loop through and add splits, and combine them with an And
				StringBuilder filterBuilder = new StringBuilder(" And (");
				int splitSize = 0;

				for (String split : splitName) {
					// The post-increment skips the separator only before the first word: "Ann Lee"
					// builds " And (Name Eq 'Ann*' And Name Eq 'Lee*')".
					if (splitSize++ >= 1) {
						filterBuilder.append(" And ");
					}

					filterBuilder.append("Name Eq '").append(ApiUtil.escapeFilterValue(split)).append("*'");
				}

				filterBuilder.append(")");

				filters += filterBuilder.toString();
			}
        }

		int size = 4;
        Map<String, String> options = new HashMap<>(size);
        options.put("_page", String.valueOf(isNewSearch ? 1 : getTargetPage()));
        options.put("_pagination", "1");
        options.put("_filter", filters);
        options.put("_limit", String.valueOf(25));

        oldSearchString = currentSearchString;
        FlexMlsServiceFactory.instance().getEmissaryApiService().getAccounts(options, new Callback<SparkResponse<AccountInfo>>() {
            @Override
            public void success(SparkResponse<AccountInfo> sparkContactSparkResponse, Response response) {
                dataRetrieved(sparkContactSparkResponse.getResponseData().getResults(), sparkContactSparkResponse.getResponseData().getPagination());
            }

            @Override
            public void failure(RetrofitError error) {
                ApiUtil.getInstance().handleRetrofitError(getParent().getActivity(), error);
                // Only a new search is forgotten; this makes a retry of the same text start again
                // from page 1 instead of asking for a following page.
                if (isNewSearch) {
                    oldSearchString = null;
                }
                retrievalFinished();
            }
        });
    }

    @Override
    protected void showDetail(AccountInfo data) {
        Bundle args = new Bundle();
        args.putString("account_id", data.getId());
        NavManager.instance().updateNav(MainNavTab.PEOPLE, AgentOfficeContactDetailsFragment.class, args);
    }
}
