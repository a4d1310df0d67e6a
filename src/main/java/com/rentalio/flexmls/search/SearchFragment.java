/*
 * Home search screen that shows shortcuts to recent, favorite and saved searches. While the
 * quick-launch text box has focus, those shortcuts are swapped for a list of quick-launch
 * suggestions filtered by the typed text. Focus changes and text edits both pass the current text
 * to QuickLaunchListAdapter. Tapping a suggestion takes focus away from the box and routes the
 * entry by category in handleQLClick: search entries are fetched from the API service and opened
 * in the results view, listing entries open results or listing details, and member, office and
 * contact entries open detail dialogs. A per-user preference decides whether the help overlay
 * appears on resume.
 */
package com.rentalio.flexmls.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.QuickLaunchResponse;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.common.MemberContactDetailsFragment;
import com.rentalio.flexmls.common.OverlayDialogHelper;
import com.rentalio.flexmls.contacts.ContactDetailsFragment;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.ListingDetailsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseSearchFragment {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(SearchFragment.class);

    private QuickLaunchListAdapter qlListAdapter;
    private ListView qlListView;
    private TextView qlCancel;

	private View searchesLayout;
	
	/**
	 * Read from the user's preferences in onCreate and cleared after the first display, so the
	 * overlay appears at most once per fragment instance.
	 */
	private boolean showOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = GeneralUtil.getSharedPreferencesForUser();
		// The preference defaults to true, so a user who has no stored value sees the overlay.
		showOverlay = sp.getBoolean("prefs_key_search_help_overlay_do_not_show", true);

		setHasOptionsMenu(true);
	}
	
	    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	checkShowOverlay();
    }
    
    
    /**
     * Shows the search help overlay once, if it is enabled.
	 */
	private void checkShowOverlay() {
		if (showOverlay) {
	    	// The flag is cleared before the overlay is shown, so later resumes of this instance
	    	// skip it.
	    	showOverlay = false;
			OverlayDialogHelper.showSearchOverlay();		
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Clearing after super runs removes every item added so far, so this fragment shows an
		// empty options menu even though setHasOptionsMenu(true) was called in onCreate.
		menu.clear();
	}

	
	@Override
	protected void initCustomViews(ViewGroup v) {
		searchesLayout = v.findViewById(R.id.searches_layout);
		
		initQuickLaunch(v);
		
		//to start with don't show quick launch controls
		showQuickLaunchControls(false);
		
		// One listener serves all three shortcut rows and picks the MySearchesFragment variant
		// from the id of the clicked view.
		View.OnClickListener listListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.recent_search_list_item:
					showRecentSearch();
					break;
				case R.id.favorites_search_list_item:
					showFavoritesSearch();
					break;
				case R.id.saved_search_list_item:
					showSavedSearch();
					break;
				}
			}
    	};
    	
    	v.findViewById(R.id.recent_search_list_item).setOnClickListener(listListener);
    	v.findViewById(R.id.favorites_search_list_item).setOnClickListener(listListener);
    	v.findViewById(R.id.saved_search_list_item).setOnClickListener(listListener);
	}

	
	private void initQuickLaunch(View v) {
		qlListView = (ListView) v.findViewById(R.id.quick_launch_list_view);
		qlCancel = (TextView) v.findViewById(R.id.quick_launch_edit_cancel_text_view);
		final View dummyView = v.findViewById(R.id.dummy_view);
		final EditTextWithDummy quickLaunchEditText = (EditTextWithDummy) v.findViewById(R.id.quick_launch_edit_text);
		// The dummy view gives focus somewhere to go, so the box can lose focus and the
		// quick-launch list can hide.
		quickLaunchEditText.setDummyView(dummyView);

		quickLaunchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Gaining focus shows the suggestion list and hides the shortcuts; losing focus
				// does the reverse, and the adapter gets the current text either way so the list
				// matches the box when it appears.
				showQuickLaunchControls(hasFocus);
				qlListAdapter.setUserText(quickLaunchEditText.getText().toString());
			}
		});
		
		qlCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus moves to the dummy view first, so the focus listener hides the
				// quick-launch controls; clearing the text then reaches the adapter through
				// afterTextChanged as an empty string.
				quickLaunchEditText.requestDummyViewFocus();
				quickLaunchEditText.setText("");
			}
		});
		
		quickLaunchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//not interested... updating on after
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//not interested... updating on after
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				qlListAdapter.setUserText(s.toString());
			}
		});
		
		//set up the adapter
		qlListAdapter = new QuickLaunchListAdapter(getActivity());
		// The listeners registered above read qlListAdapter only when they fire, not while they
		// are being registered, so it is fine that the adapter is assigned after them.
		qlListView.setAdapter(qlListAdapter);
		
		qlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Focus leaves the box before routing, which closes the suggestion list no matter
				// which branch handleQLClick takes.
				quickLaunchEditText.requestDummyViewFocus();
				
				QuickLaunchResponse.QLInfo qlInfo = qlListAdapter.getItem(position);
				handleQLClick(qlInfo);
			}
			
		});
	}
	
	
	private void showQuickLaunchControls(boolean show) {
		if (show) {
			qlListView.setVisibility(View.VISIBLE);
			qlCancel.setVisibility(View.VISIBLE);
			searchesLayout.setVisibility(View.GONE);
		} else {
			qlListView.setVisibility(View.GONE);
			qlCancel.setVisibility(View.GONE);
			searchesLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void handleQLClick(final QuickLaunchResponse.QLInfo qlInfo) {
		// Type and category are compared as strings against enum names. Header rows only group
		// entries, so a tap on one does nothing.
		if (QuickLaunchListAdapter.ItemViewType.HEADER.name().equals(qlInfo.getType())) {
			// header rows are not actionable
			return;
		}
		
		if (QuickLaunchResponse.QLInfoCategory.QuickSearch.name().equals(qlInfo.getCategory())) {
			
			// The template request carries a single query parameter, _expand=Fields.
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("_expand", "Fields");
			
			BaseCallback<SparkResponse<SearchTemplate>> callback = new BaseCallback<SparkResponse<SearchTemplate>>(
					FlexMlsServiceFactory.instance()
						.getEmissaryApiService()
						.getSearchTemplate(qlInfo.getId(), params)) {
				
				@Override
				protected void doHandleResult(SparkResponse<SearchTemplate> result) {
					// Only the first template in the response is used, and the response is
					// expected to hold at least one.
					SearchTemplate searchTmpl = result.getResponseData().getResults().get(0);
					navToResultsView(searchTmpl, null, qlInfo.getName(), SearchFilterOrigin.IN_APP_CREATED,
							ResultsOrigin.NEW_SEARCH);
				}
			};
			CallExecutor.getInstance().executeCall(callback);
			
		} else if (QuickLaunchResponse.QLInfoCategory.SavedSearch.name().equals(qlInfo.getCategory()) ||
				QuickLaunchResponse.QLInfoCategory.RecentSearch.name().equals(qlInfo.getCategory())) {

			BaseCallback<SparkResponse<SavedSearch>> callback = new BaseCallback<SparkResponse<SavedSearch>>(
					FlexMlsServiceFactory.instance()
						.getEmissaryApiService()
						.getSavedSearch(qlInfo.getId(), new HashMap<String, String>())) {

				@Override
				protected void doHandleResult(SparkResponse<SavedSearch> result) {
					SavedSearch savedSearch = result.getResponseData().getResults().get(0);
					// Saved and recent searches are opened with resetData true, so earlier helper
					// state does not carry over into these results.
					navToResultsView(savedSearch, true, ResultsOrigin.QUICK_LAUNCH_EXISTING_SEARCH);
				}
			};
			CallExecutor.getInstance().executeCall(callback);

		} else if (QuickLaunchResponse.QLInfoCategory.ListingAddress.name().equals(qlInfo.getCategory()) ||
				QuickLaunchResponse.QLInfoCategory.ListingNumber.name().equals(qlInfo.getCategory())) {

			// The entry's name is wrapped in a one-element list and turned into a listing-id
			// filter. For example, a name of "123" produces listingIdEq(["123"]).
			List<String> mlsNumList = new LinkedList<String>();
			mlsNumList.add(qlInfo.getName());
			qlInfo.setFilter(ApiUtil.getInstance().listingIdEq(mlsNumList));
			navToResultsView(qlInfo, true, ResultsOrigin.QUICK_LAUNCH_LISTING_DETAIL);

		} else if (QuickLaunchResponse.QLInfoCategory.Member.name().equals(qlInfo.getCategory()) ||
				QuickLaunchResponse.QLInfoCategory.Office.name().equals(qlInfo.getCategory())) {
			// Member and office entries both open the member contact dialog by id, with null as
			// the first argument.
			MemberContactDetailsFragment
					.newInstance(null, qlInfo.getId())
					.show(getFragmentManager());
			
		} else if (QuickLaunchResponse.QLInfoCategory.Contact.name().equals(qlInfo.getCategory())) {
			ContactDetailsFragment
					.newInstance(qlInfo.getId())
					.show(getFragmentManager());
			
		} else if (QuickLaunchResponse.QLInfoCategory.StartNewSearch.name().equals(qlInfo.getCategory())) {
			// New-search entries do not fetch anything here. The QLInfo overload of
			// navToResultsView loads their template first.
			navToResultsView(qlInfo, true, ResultsOrigin.QUICK_LAUNCH_NEW_SEARCH);
		}
	}
	
	
	/**
	 * Go to results view without waiting for data to come over the wire.
	 * 
	 * @param resetData
	 *            used if the search has already been executed, but current
	 *            results are unrelated. data is reset to avoid stale
	 *            search parameters
	 */
	private void navToResultsView(SavedSearch search, boolean resetData, ResultsOrigin origin) {
		// The search's filter origin is set to DO_NOT_CARE before the filter string is handed on.
		setupNavToResultsView(search, resetData, origin)
			.setFilterOrigin(SearchFilterOrigin.DO_NOT_CARE);		
		navToResultsView(search.getFilter(), false, origin);
	}
	
	
	/**
	 * Go to results view without waiting for data to come over the wire.
	 * 
	 * @param resetData
	 *            used if the search has already been executed, but current
	 *            results are unrelated. data is reset to avoid stale
	 *            search parameters
	 */
	private void navToResultsView(final QuickLaunchResponse.QLInfo qlInfo, final boolean resetData, final ResultsOrigin resultsOrigin) {
		// A listing-number entry opens the listing-details dialog directly by id and never touches
		// the results helper.
		if(qlInfo.getCategory().equals(QuickLaunchResponse.QLInfoCategory.ListingNumber.name())){
			//Show mls# details in new fragment
			ListingDetailsFragment
				.newInstance(qlInfo.getId(), null, null, resultsOrigin)
				.show(getFragmentManager());
			
		} else {
			// The helper is looked up for the given results origin, and resetData clears it before
			// it is filled again.
			ViewResultsHelper vr = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);
			
			if (resetData) {
				vr.reset();
			}
			
			if (qlInfo.getCategory().equals(QuickLaunchResponse.QLInfoCategory.StartNewSearch.name())) {
				FlexMlsApplication.getInstance().getDataManager()
					.fetchSearchTemplate(
							getFragmentManager(),
							qlInfo.getId(),
							new RetrofitCompletionCallback<SearchTemplate>() {
	
	            				@Override
								public void success(SearchTemplate stmpl) {
	            					// The template is fetched before navigating. The entry's
	            					// filter gets an "AND" prefix, so a filter of "X" is passed on
	            					// as "AND X".
	            					String filter = String.format("%s %s", "AND", qlInfo.getFilter());
									navToResultsView(stmpl, filter, qlInfo.getName(), SearchFilterOrigin.DO_NOT_CARE, resultsOrigin);
								}
	
								// If the fetch fails, the callback does nothing and no navigation
								// takes place.
								@Override
								public void failure(Throwable t) {
									// do nothing
								}
						});
				
			} else {
				// Every other category uses its own filter string directly, with the entry's name
				// as the results title.
				vr.setFilterTitle(qlInfo.getName());
				vr.setFilterOrigin(SearchFilterOrigin.DO_NOT_CARE);
				navToResultsView(qlInfo.getFilter(), false, resultsOrigin);
			}
		}
	}
	
	
	/**
	 * Each shortcut opens the same dialog class and differs only in the title string and the key
	 * passed to it: "recent", "favorites" or "saved".
	 */
	private void showRecentSearch() {
		MySearchesFragment
			.newInstance(getString(R.string.recent), "recent", null)
			.show(getFragmentManager());
	}
	
	private void showFavoritesSearch() {
		MySearchesFragment
			.newInstance(getString(R.string.favorites), "favorites", null)
			.show(getFragmentManager());
	}
	
	private void showSavedSearch() {
		MySearchesFragment
			.newInstance(getString(R.string.saved), "saved", null)
			.show(getFragmentManager());
	}
}
