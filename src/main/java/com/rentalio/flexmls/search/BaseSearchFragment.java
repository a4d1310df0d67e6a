package com.rentalio.flexmls.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.common.base.Strings;

import java.util.LinkedList;

/**
 * Base fragment for the search screen.  Holds the search navigation logic shared by its subclasses,
 * which add their own views in initCustomViews.
 */
public abstract class BaseSearchFragment extends Fragment {

	public BaseSearchFragment() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);

		initViews(rootLayout);
		// This runs after initViews, so a subclass can replace the click listeners set there.
		initCustomViews(rootLayout);

		return rootLayout;
	}

	private void initViews(final ViewGroup rootLayout) {
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switch (v.getId()) {
					case R.id.mls_search_list_item:
						showMlsSearch();
						break;
					case R.id.address_search_list_item:
						showAddressSearch();
						break;
					case R.id.new_search_list_item:
						showNewSearch();
						break;
				}
			}
		};

		rootLayout.findViewById(R.id.new_search_list_item).setOnClickListener(listener);
		rootLayout.findViewById(R.id.address_search_list_item).setOnClickListener(listener);
		rootLayout.findViewById(R.id.mls_search_list_item).setOnClickListener(listener);
	}

	/**
	 * This method is called from onCreateView so it can be overridden since the customized fragment will
	 * have different UI widgets.  Method must implemented to make sure views are not null.
	 * @param rootLayout the inflated root layout
	 */
	protected abstract void initCustomViews(ViewGroup rootLayout);

	private void showNewSearch() {
		// With new search, we use the default SearchTemplate rather than any previously used search.
		FlexMlsApplication.getInstance().getDataManager().fetchDefaultSearchTemplate(getFragmentManager(), new RetrofitCompletionCallback<SearchTemplate>() {
			@Override
			public void success(final SearchTemplate searchTemplate) {
				// navigate to the view results screen
				navToResultsView(searchTemplate, "", "", SearchFilterOrigin.IN_APP_CREATED, ResultsOrigin.NEW_SEARCH);
			}

			@Override
			public void failure(final Throwable error) {
			}
		});
	}

	private void showAddressSearch() {
		SearchAddressFragment fragment = new SearchAddressFragment();
		fragment.show(getFragmentManager());
	}

	private void showMlsSearch() {
		SearchMlsFragment fragment = new SearchMlsFragment();
		fragment.show(getFragmentManager());
	}

	/**
	 * Shows the listings for the given simple filter string, with no property statuses or types selected.
	 * @param simpleFilter the simple filter string to search with
	 * @param startFromBeginning set true to always start the new search from a clean state
	 * @param resultsOrigin where the results are shown from
	 */
	protected void navToResultsView(final String simpleFilter, final boolean startFromBeginning, final ResultsOrigin resultsOrigin) {
		// The results fragment is shown only while the activity exists and is not finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			// don't attempt to launch activity, causes crash
			return;
		}

		ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

		// Without a reset, helper state not set below stays from the previous search. Only
		// statuses, types, the simple filter and MLS ids are replaced.
		if (startFromBeginning) {
			viewResultsHelper.reset();
		}

		// clear the status/type selections
		viewResultsHelper.setSelectedPropertyStatuses(new LinkedList<>());
		viewResultsHelper.setSelectedPropertyTypes(new LinkedList<>());

		// set this for the filter criteria object
		viewResultsHelper.setSimpleFilterString(simpleFilter);

		viewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());

		ResultsFragment fragment = ResultsFragment.createInstance(resultsOrigin);
		fragment.show(getFragmentManager());
	}

	/**
	 * Prepares the view results helper for a saved search by setting its filter title and saved search id.
	 * @param savedSearch the saved search to show
	 * @param startFromBeginning set true to reset the helper first
	 * @param resultsOrigin where the results are shown from
	 */
	protected ViewResultsHelper setupNavToResultsView(final SavedSearch savedSearch, final boolean startFromBeginning, final ResultsOrigin resultsOrigin) {
		// Unlike navToResultsView, this neither checks the activity nor shows the results. The
		// caller finishes the setup and shows them.
		ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

		if (startFromBeginning) {
			viewResultsHelper.reset();
		}

		viewResultsHelper.setFilterTitle(savedSearch.getName());
		viewResultsHelper.setSavedSearchId(savedSearch.getId());

		return viewResultsHelper;
	}

	/**
	 * Shows the listings for the given search template and simple filter string.
	 * @param searchTemplate the template to search with
	 * @param simpleFilter the simple filter string to search with
	 * @param filterTitle the title of the filter
	 * @param filterOrigin where the filter came from
	 * @param resultsOrigin where the results are shown from
	 */
	protected void navToResultsView(final SearchTemplate searchTemplate, final String simpleFilter, final String filterTitle, final SearchFilterOrigin filterOrigin, final ResultsOrigin resultsOrigin) {
		if (getActivity() == null || getActivity().isFinishing()) {
			// don't attempt to launch activity, causes crash
			return;
		}

		ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);
		// This overload always resets, unlike the others, so nothing from an earlier search
		// carries over.
		viewResultsHelper.reset();

		viewResultsHelper.setTemplate(searchTemplate);

		// True when the filter text mentions the MlsStatus field name in any case. An empty or
		// null filter gives false.
		final boolean hasStandardStatus = Strings.isNullOrEmpty(simpleFilter) ? false : simpleFilter.toLowerCase().trim().contains(StandardFieldName.MlsStatus.name().toLowerCase());

		// Template statuses are skipped only when the origin is DO_NOT_CARE and the filter already
		// names a status. Otherwise they are always applied.
		if (SearchFilterOrigin.DO_NOT_CARE != filterOrigin || !hasStandardStatus) {
			viewResultsHelper.setSelectedPropertyStatusesBasedOnTemplate();
		}

		viewResultsHelper.setSelectedPropertyTypesBasedOnTemplate();

		// set this for the filter criteria object
		viewResultsHelper.setSimpleFilterString(simpleFilter);

		viewResultsHelper.setFilterOrigin(filterOrigin);
		viewResultsHelper.setFilterTitle(filterTitle);
		// MLS ids are read at navigation time, so the current selection is used.
		viewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());

		ResultsFragment fragment = ResultsFragment.createInstance(resultsOrigin);
		fragment.show(getFragmentManager());
	}

}
