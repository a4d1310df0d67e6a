/*
 * Shows listing results. For the my-listings origin it replaces the toolbar title with a spinner
 * of listing levels. Picking a level builds a new account filter string, stores it in that
 * origin's results helper, and reloads the results from it. Every other origin uses the base
 * template view unchanged.
 */
package com.rentalio.flexmls.results;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.filter.AccountFilterBuilder;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;

import java.util.List;

/**
 * Component responsible for displaying listing search results and search lists (saved searches, favorites, etc.)
 */
public class ResultsFragment extends BaseResultsFragment {
    @Override
    protected void initTemplatesView(View thisView) {
        if (resultsOrigin == ResultsOrigin.MY_LISTINGS) {
            toolbar.setTitle("");
            DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
            AccountInfo accountInfo = dataManager.getUserSession().getAccountInfo();
            // The spinner entries are these strings, and onSelectItem maps them back to levels by
            // comparing text.
            List<String> listingLevels = accountInfo.getMyListingsOptions(getResources());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                    listingLevels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = (Spinner) thisView.findViewById(R.id.toolbar_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Captured after setSelection(0), so this starts at 0. A callback for the entry
                // that is already selected, or one with no view, does not trigger a reload.
                int lastPosition = spinner.getSelectedItemPosition();
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null && position != lastPosition) {
                        lastPosition = position;
                        onSelectItem((String) spinner.getItemAtPosition(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Nothing to do.
                }
            });
        } else {
            super.initTemplatesView(thisView);
        }
    }

    private void onSelectItem(String item) {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        AccountInfo accountInfo = dataManager.getUserSession().getAccountInfo();
        // Any text that matches none of the three strings falls back to MEMBER. For example,
        // choosing the office listings entry gives OFFICE.
        BaseAccountInfo.Level level = BaseAccountInfo.Level.MEMBER;

        if (item.equals(getString(R.string.office_listings))) {
            level = BaseAccountInfo.Level.OFFICE;
        } else if (item.equals(getString(R.string.company_listings))) {
            level = BaseAccountInfo.Level.COMPANY;
        } else if (item.equals(getString(R.string.mls_listings))) {
            level = BaseAccountInfo.Level.MLS;
        }

        String filterString = new AccountFilterBuilder(accountInfo,
                dataManager.getSystemSearchInfo()).build(level);
        ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);
        // The helper must hold the new filter string before updateToLatestFilter runs, because the
        // reload reads the filter from this helper.
        viewResultsHelper.setSimpleFilterString(filterString);
        updateToLatestFilter();
    }
}
