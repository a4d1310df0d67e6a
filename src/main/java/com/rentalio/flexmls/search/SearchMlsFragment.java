/*
 * Full-screen dialog where the user types MLS numbers and sees how many listings match.
 * MlsNumInputFilter strips disallowed characters as they are typed. Pressing Done, or resuming
 * with text present, turns the text into a ListingId equality filter and stores it on the
 * ViewResultsHelper for MLS_NUMBER_SEARCH. It then asks for a listing count, which fills the
 * results bar and the toolbar menu. Tapping the bar opens ResultsFragment for the same origin,
 * which reads the filter from that shared helper.
 */
package com.rentalio.flexmls.search;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.filter.DefaultResultsOriginSupplier;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.MenuManager;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;

public class SearchMlsFragment extends FullScreenDialog {

    /**
     * Shared helper for MLS_NUMBER_SEARCH that holds the filter, title, origin and MLS ids read
     * later by the results screen.
     */
    private ViewResultsHelper viewResultsHelper;
    private ResultsCountBarHelper resultsCountBarHelper;
    private MenuManager menuManager;

    private EditTextWithDummy mlsNumbersEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.MLS_NUMBER_SEARCH);

		// The helper is set up only on first creation. After the fragment is recreated, the helper
		// keeps its earlier filter and settings.
		if (savedInstanceState == null) {
			viewResultsHelper.reset();
			viewResultsHelper.setFilterOrigin(SearchFilterOrigin.MLS_NUM);
			viewResultsHelper.setFilterTitle(getString(R.string.mls_number));
            // The helper's MLS ids come from the data manager's current selection.
            viewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// mlsNumbersEditText is assigned in onCreateView, which runs before onResume, so the
		// keyboard can be requested for it here.
		UiUtil.showKeyboard(getActivity(), mlsNumbersEditText, InputMethodManager.SHOW_IMPLICIT, true);

		// Text still in the box on resume, for example after returning from the results screen, is
		// searched again so the count is current.
		if (mlsNumbersEditText.getText().toString().length() > 0) {
			updateFilterFromText();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		
		UiUtil.showKeyboard(getActivity(), mlsNumbersEditText, InputMethodManager.HIDE_NOT_ALWAYS, false);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This fragment inflates its own layout and returns it; the value super returns is not
		// used.
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_search_mls, container, false);

		initToolbar(v);
		initEditText(v);

        resultsCountBarHelper = new ResultsCountBarHelper(v);
        resultsCountBarHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results screen gets the same origin, so it reads the filter this fragment
                // stored in the helper.
                ResultsFragment.createInstance(ResultsOrigin.MLS_NUMBER_SEARCH).show(getFragmentManager());
            }
        });

		return v;
	}

	private void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.mls_number);

        toolbar.inflateMenu(R.menu.menu_results);
        DefaultResultsOriginSupplier resultsOriginSupplier = new DefaultResultsOriginSupplier(ResultsOrigin.MLS_NUMBER_SEARCH);
        menuManager = new MenuManager(toolbar.getMenu(), resultsOriginSupplier);
        // The click listener is an inner class of this menuManager, so menu clicks work on the
        // same manager that search() updates.
        toolbar.setOnMenuItemClickListener(menuManager.new ResultsMenuItemClickListener(this, resultsOriginSupplier));
    }
	
	private void initEditText(View v){

		mlsNumbersEditText = (EditTextWithDummy) v.findViewById(R.id.mls_numbers_edit_text);
		mlsNumbersEditText.setDummyView(v.findViewById(R.id.dummy_view));
		
		mlsNumbersEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action searches. Returning false leaves the action unconsumed, so
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					updateFilterFromText();
					mlsNumbersEditText.requestDummyViewFocus();
					// getActivity() can be null once the fragment is detached; the keyboard is
					// hidden only when an activity is present.
					if (getActivity() != null) {
						final View currentFocus = getActivity().getCurrentFocus();
						UiUtil.showKeyboard(getActivity(), currentFocus, InputMethodManager.HIDE_NOT_ALWAYS, false);
					}
				}
				return false;
			}
		});

		// setFilters replaces the field's whole filter array, so any filters the layout declared
		// for this field no longer apply.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new MlsNumInputFilter();
		mlsNumbersEditText.setFilters(filters);
		
		mlsNumbersEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// not interested
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// not interested
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	
	/**
	 * update the model for the MLS numbers entered in the text field to form
	 * the filter, then search immediately.
	 */
	public void updateFilterFromText() {
		Editable editText = mlsNumbersEditText.getEditableText();
		// A null Editable counts as empty text.
		ArrayList<String> mlsIds = GeneralUtil.createList(editText != null ? editText.toString() : "");
		
		// The ids are quoted with ' and separated by ", " under the ListingId field, and the
		// result is prefixed for joining with AND.
		String filter = ApiUtil.operationWithFieldEqualsValueList("AND", StandardFieldName.ListingId.name(),
				mlsIds, "'",", ");
		
		// Every property status is selected before the filter is set, so the count is not narrowed
		// by any status choice.
		viewResultsHelper.setSelectedPropertyStatusesToAll();
		viewResultsHelper.setSimpleFilterString(filter);
		search();
	}

    /**
     * Update the results count
     */
    private void search() {
        // The progress bar stays visible until the count call succeeds or fails; both callbacks
        // hide it.
        resultsCountBarHelper.setProgressBarVisible(true);
        ApiUtil.getInstance().queryForListingsCount(viewResultsHelper.getSearchFilter(),
                new BaseCallback<SparkResponse<Listing>>() {

            @Override
            protected void doHandleResult(SparkResponse<Listing> result) {
                resultsCountBarHelper.setProgressBarVisible(false);
                // The count comes from the pagination total, not from the size of any returned
                // listing list.
                int numResults = result.getResponseData().getPagination().getTotalRows();
                resultsCountBarHelper.updateResultsBar(numResults);
                // The menu is updated with the new count.
                menuManager.updateMenu(viewResultsHelper, numResults);
            }

            @Override
            protected void callFailed(Throwable t) {
                // On failure the typed numbers stay and the bar shows zero.
                resultsCountBarHelper.setProgressBarVisible(false);
                resultsCountBarHelper.updateResultsBar(0);
            }
        });
    }

	
	/**
     * Simple filter for MLS numbers. Always 'allow'. Remove unacceptable
     * characters from CharSequence.
     */
	private class MlsNumInputFilter implements InputFilter {

		/**
		 * Returns null when every character in source[start, end) is allowed, which accepts the
		 * input unchanged. Otherwise it returns only the allowed characters, so typing "12#4"
		 * inserts "124".
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// makes more sense to use StringBuilder since we are not sharing
			StringBuilder filteredStringBuilder = new StringBuilder(end - start);
			
			boolean allChangesOk = true;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isCharAllowed(c)) {
					filteredStringBuilder.append(c);
				} else {
					/* found unallowed character: notify that something wrong with initial sequence */
					allChangesOk = false;
				}
			}

			/*
			 * The spec mentioned: If source is acceptable, null is returned; (e.g. if the source is
			 * valid entirely as is, leave as is). But if length is different, something removed.
			 */
			if (allChangesOk) {
				return null; 
			}

			/*
			 * We have to return CharSequence, so not other way than doing this.
			 */
			if (source instanceof Spanned) {
				// For styled input the result is returned as a SpannableString, with the source's
				// spans starting at start and spanning the filtered length copied onto it.
				SpannableString ss = new SpannableString(filteredStringBuilder);
				// copy spans from the source to the result string
				TextUtils.copySpansFrom((Spanned) source, start, filteredStringBuilder.length(), null, ss, 0);
				return ss;
			} else {
				return filteredStringBuilder;
			}
		}

		/**
		 * @param c
		 *            the character to test
		 * @return true if the character is allowed, false otherwise
		 */
		private boolean isCharAllowed(char c) {
			// isSpaceChar accepts Unicode space separators such as ' ' and the non-breaking space,
			// but not tab or newline, so those are removed.
			return Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || (c == '-') || (c == ',');
		}
	}

}
