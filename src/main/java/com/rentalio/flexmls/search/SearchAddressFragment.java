/*
 * A full-screen dialog that counts listings matching an address, with a simple tab (one free-text
 * field) and an advanced tab (separate address fields). On the simple tab, typing is debounced in
 * simpleTextChanged. searchSimple then asks the emissary service to turn the text into a SparkQl
 * clause, stores it on the simple helper, and doSimpleSearch fetches the listing count for the
 * results bar. On the advanced tab, each field edit calls searchAdvanced, which queries the count
 * straight from the advanced helper's filter. applyBasics fills both helpers with statuses and
 * property types saved in shared preferences. The selected tab and the two "search ran" flags
 * survive recreation through the saved-state bundle, and onResume reruns any search that had run.
 */
package com.rentalio.flexmls.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.DataResponse;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.OmniSearchResponse;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.common.ViewPadding;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ResultsOriginSupplier;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.ui.ViewFactory;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reports the origin of the visible tab through getResultsOrigin and receives the filter dialog's
 * outcome through onFragmentResult.
 */
public class SearchAddressFragment extends FullScreenDialog implements ResultsOriginSupplier, FragmentResultListener {

  private static final String LOG_TAG = GeneralUtil.logTagForClass(SearchAddressFragment.class);
  /**
   * Bundle keys used both by onSaveInstanceState and by onCreate when restoring state, so they
   * must stay in step.
   */
  private static final String SELECTED_TAB = "SELECTED_TAB";
  private static final String ADV_SEARCH_RAN = "ADV_ADDRESS_SEARCH_RAN";
  private static final String SIMPLE_SEARCH_RAN = "SIMPLE_ADDRESS_SEARCH_RAN";
  /**
   * Defaults to the simple tab when no saved state carries a tab name.
   */
  private Tab selectedTab = Tab.SIMPLE;

  private ViewGroup simpleTabVG;
  private ViewGroup advancedTabVG;
  private ViewGroup resultsBarSimple;
  private ViewGroup resultsBarAdvanced;
  private TextView tabSimple;
  private TextView tabAdvanced;
  private EditTextWithDummy editTextWithDummy;
  private ViewResultsHelper advancedViewResultsHelper;
  private ViewResultsHelper simpleViewResultsHelper;
  private ResultsCountBarHelper simpleResultsCountBarHelper;
  private ResultsCountBarHelper advancedResultsCountBarHelper;
  /**
   * Created lazily on the first text change; it holds the single pending debounced search.
   */
  private Handler handler;
  /**
   * Assigned in onCreateView; applyBasics reads it, so no helper reset may run before that
   * assignment.
   */
  private SharedPreferences prefs;
  /**
   * Set once a search is requested and saved with the instance state; onResume uses these flags to
   * decide which counts to refresh.
   */
  private boolean simpleSearchRan;
  private boolean advancedSearchRan;

  private enum Tab {
    SIMPLE,
    ADVANCED
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The helpers come from the factory by origin; the results bars later open ResultsFragment
    // with these same two origins.
    advancedViewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.ADVANCED_ADDRESS_SEARCH);
    simpleViewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.SIMPLE_ADDRESS_SEARCH);
    // Each key is applied only when present, so a missing key keeps the field default. The tab
    // name was written with name(), so valueOf gets back a valid constant.
    Bundle safeArgs = getArgs(savedInstanceState);
    if (safeArgs != null) {
      if (safeArgs.containsKey(SELECTED_TAB)) {
        selectedTab = Tab.valueOf(safeArgs.getString(SELECTED_TAB));
      }
      if (safeArgs.containsKey(ADV_SEARCH_RAN)) {
        advancedSearchRan = safeArgs.getBoolean(ADV_SEARCH_RAN);
      }
      if (safeArgs.containsKey(SIMPLE_SEARCH_RAN)) {
        simpleSearchRan = safeArgs.getBoolean(SIMPLE_SEARCH_RAN);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(SELECTED_TAB, selectedTab.name());
    outState.putBoolean(ADV_SEARCH_RAN, advancedSearchRan);
    outState.putBoolean(SIMPLE_SEARCH_RAN, simpleSearchRan);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The keyboard is raised only on the simple tab, since the advanced tab moves focus to the
    // dummy view instead.
    if (Tab.SIMPLE == selectedTab) {
      UiUtil.showKeyboard(getActivity(), editTextWithDummy, InputMethodManager.SHOW_IMPLICIT, true);
    }
    // Rerunning refreshes the bars when the dialog comes back to the foreground. Passing null
    // makes searchSimple read the field's current text.
    if (simpleSearchRan) {
      searchSimple(null);
    }
    if (advancedSearchRan) {
      searchAdvanced();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    UiUtil.showKeyboard(getActivity(), editTextWithDummy, InputMethodManager.HIDE_NOT_ALWAYS, false);
  }

  @Override
  public ResultsOrigin getResultsOrigin() {
    return Tab.SIMPLE == selectedTab ? ResultsOrigin.SIMPLE_ADDRESS_SEARCH : ResultsOrigin.ADVANCED_ADDRESS_SEARCH;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Order matters here: prefs must be set before initSimpleTab and initAdvancedTab, because
    // their helper resets call applyBasics. initSimpleTab must also assign editTextWithDummy
    // before selectTab touches it.
    super.onCreateView(inflater, container, savedInstanceState);
    prefs = GeneralUtil.getSharedPreferencesForUser();
    View contentView = inflater.inflate(R.layout.fragment_search_address, container, false);
    initToolbar(contentView);
    tabSimple = (TextView) contentView.findViewById(R.id.simple_segmented_control);
    tabAdvanced = (TextView) contentView.findViewById(R.id.advanced_segmented_control);
    simpleTabVG = (ViewGroup) contentView.findViewById(R.id.simple_layout);
    advancedTabVG = (ViewGroup) contentView.findViewById(R.id.advanced_layout);
    resultsBarSimple = (ViewGroup) contentView.findViewById(R.id.results_count_bar_simple);
    resultsBarAdvanced = (ViewGroup) contentView.findViewById(R.id.results_count_bar_advanced);

    initSimpleTab(simpleTabVG, resultsBarSimple);
    initAdvancedTab(inflater, advancedTabVG, resultsBarAdvanced);

    tabSimple.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                     selectTab(Tab.SIMPLE);
                                   }
                                 }
    );

    tabAdvanced.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                       selectTab(Tab.ADVANCED);
                                     }
                                   }
    );
    // Passing false only restores visibility and focus without firing a query; onResume reruns
    // searches whose flags are set.
    selectTab(selectedTab, false);
    return contentView;
  }

  /**
   * Rebuilds the simple helper from an empty template. It then reapplies the selected MLS ids and
   * the saved statuses and types, so earlier state does not carry over.
   */
  private void resetSimpleViewResultsHelper() {
    SearchTemplate simpleTemplate = new SearchTemplate();
    simpleViewResultsHelper.reset();
    simpleViewResultsHelper.setFilterOrigin(SearchFilterOrigin.ADDRESS);
    simpleViewResultsHelper.setFilterTitle(getResources().getString(R.string.address));
    simpleViewResultsHelper.setTemplate(simpleTemplate);
    simpleViewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
    applyBasics(simpleViewResultsHelper);
  }

  private void resetAdvancedViewResultsHelper() {
    LinkedList<Field> searchFields = new LinkedList<>();
    // The insertion order sets the field order of the template. addFieldToList drops unknown or
    // unsearchable fields, so the list may hold fewer than nine entries.
    addFieldToList(StandardFieldName.StreetNumberInteger, searchFields);
    addFieldToList(StandardFieldName.StreetDirPrefix, searchFields);
    addFieldToList(StandardFieldName.StreetName, searchFields);
    addFieldToList(StandardFieldName.StreetSuffix, searchFields);
    addFieldToList(StandardFieldName.StreetDirSuffix, searchFields);
    addFieldToList(StandardFieldName.StreetAdditionalInfo, searchFields);
    addFieldToList(StandardFieldName.City, searchFields);
    addFieldToList(StandardFieldName.StateOrProvince, searchFields);
    addFieldToList(StandardFieldName.PostalCode, searchFields);
    SearchTemplate advancedTemplate = new SearchTemplate();
    advancedTemplate.setFields(searchFields);
    advancedViewResultsHelper.reset();
    advancedViewResultsHelper.setFilterOrigin(SearchFilterOrigin.ADDRESS);
    advancedViewResultsHelper.setFilterTitle(getResources().getString(R.string.address));
    advancedViewResultsHelper.setTemplate(advancedTemplate);
    advancedViewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
    applyBasics(advancedViewResultsHelper);
  }

  private void initToolbar(View contentView) {
    Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    toolbar.setTitle(R.string.address_search);
    toolbar.inflateMenu(R.menu.menu_address_search);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        // Opens the filter dialog for the current tab's origin. Its outcome returns to
        // onFragmentResult under the CHANGE_FILTER request code; other menu items are left
        // unhandled.
        if (R.id.action_filter == menuItem.getItemId()) {
          BasicsAddressFilterDialog.newInstance(getResultsOrigin()).setTargetFragAndShow(SearchAddressFragment.this,
              FragmentResultListener.RequestCode.CHANGE_FILTER.ordinal());
          return true;
        }
        return false;
      }
    });
  }

  private void initSimpleTab(ViewGroup vg, ViewGroup resultsBar) {
    resetSimpleViewResultsHelper();
    initEditText(vg);
    simpleResultsCountBarHelper = new ResultsCountBarHelper(resultsBar);
    simpleResultsCountBarHelper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ResultsFragment.createInstance(ResultsOrigin.SIMPLE_ADDRESS_SEARCH).show(getFragmentManager());
      }
    });
  }
  private void initAdvancedTab(LayoutInflater inflater, ViewGroup vg, ViewGroup resultsBar) {
    // The header is added before the detail views so that it sits above them.
    TextView tv = ViewFactory.getInstance().getHeader(inflater, vg, vg.getResources().getString(R.string.address));
    advancedTabVG.addView(tv);
    resetAdvancedViewResultsHelper();
    advancedResultsCountBarHelper = new ResultsCountBarHelper(resultsBar);
    advancedResultsCountBarHelper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ResultsFragment.createInstance(ResultsOrigin.ADVANCED_ADDRESS_SEARCH).show(getFragmentManager());
      }
    });
    // 16 dp of horizontal padding on both sides, none vertically, converted to pixels for the
    // detail views.
    int containerPad = UiUtil.dpToPx(16);
    advancedViewResultsHelper.addDetailViews(inflater, vg, new ViewPadding(containerPad, 0, containerPad, 0),
        advancedViewResultsHelper.getSelectedPropertyTypes(), new OnFieldChangedListener() {
      @Override
      public void onFieldChanged() {
        searchAdvanced();
      }
    });
    // Starts invisible; selectTab later switches it to VISIBLE or GONE depending on the tab.
    vg.setVisibility(View.INVISIBLE);
  }

  private void addFieldToList(StandardFieldName fieldName, List<Field> list) {
    // Only fields the data manager knows and marks as searchable are added.
    Field f = FlexMlsApplication.getInstance().getDataManager().getField(fieldName.name());
    if (f != null && f.isSearchable()) {
      list.add(f);
    }
  }

  private void searchAdvanced() {
    // With no fields entered, the bar is zeroed and no network call is made; advancedSearchRan
    // keeps its earlier value.
    if (!advancedViewResultsHelper.searchFieldsEntered()) {
      resetAdvancedSearchBar();
      return;
    }
    advancedSearchRan = true;
    advancedResultsCountBarHelper.setProgressBarVisible(true);
    ApiUtil.getInstance().queryForListingsCount(advancedViewResultsHelper.getSearchFilter(),
        new BaseCallback<SparkResponse<Listing>>() {
          @Override
          protected void doHandleResult(SparkResponse<Listing> response) {
            advancedResultsCountBarHelper.setProgressBarVisible(false);
            // The count is the pagination's total rows, so 37 matching listings shows 37 whatever
            // the page size.
            int count = response.getResponseData().getPagination().getTotalRows();
            advancedResultsCountBarHelper.updateResultsBar(count);
          }

          @Override
          protected void callFailed(Throwable error) {
            // On failure the spinner is hidden and the bar shows zero, the same as an empty
            // search.
            resetAdvancedSearchBar();
          }
        });
  }


  private void selectTab(Tab tabToSelect) {
    selectTab(tabToSelect, true);
  }

  /**
   * Sets both tabs' selection and visibility in one pass so exactly one layout and one results bar
   * show. The advanced tab moves focus to the dummy view so the text field loses focus.
   */
  private void selectTab(Tab tabToSelect, boolean doSearch) {
    selectedTab = tabToSelect;
    boolean tabIsSimple = (Tab.SIMPLE == tabToSelect);
    tabSimple.setSelected(tabIsSimple);
    simpleTabVG.setVisibility(tabIsSimple ? View.VISIBLE : View.GONE);
    resultsBarSimple.setVisibility(tabIsSimple ? View.VISIBLE : View.GONE);
    if (tabIsSimple) {
      setFocusToSearchField();
    } else {
      editTextWithDummy.requestDummyViewFocus();
    }
    tabAdvanced.setSelected(!tabIsSimple);
    advancedTabVG.setVisibility(tabIsSimple ? View.GONE : View.VISIBLE);
    resultsBarAdvanced.setVisibility(tabIsSimple ? View.GONE : View.VISIBLE);
    // The two-argument form lets onCreateView restore the tab without a query, while tab clicks
    // always search.
    if (doSearch) {
      if (tabIsSimple) {
        searchSimple(null);
      } else {
        searchAdvanced();
      }
    }
  }

  private void initEditText(View contentView) {
    editTextWithDummy = (EditTextWithDummy) contentView.findViewById(R.id.street_address_edit_text);
    editTextWithDummy.setDummyView(contentView.findViewById(R.id.dummy_view));
    editTextWithDummy.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Commas and periods become spaces before the length check and search. For example, "12
        // Main St., Apt 4" becomes "12 Main St   Apt 4".
        String finalString = trim(editable.toString());
        simpleTextChanged(finalString);
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });
  }

  private void searchSimple(String textIn) {
    // The flag is set even when the input is empty, so onResume will still call back in here.
    simpleSearchRan = true;
    simpleResultsCountBarHelper.setProgressBarVisible(true);
    // The debounced path passes the text captured at change time; a null value reads whatever the
    // field holds now.
    String input = (textIn == null) ? getSimpleInput() : textIn;
    // Empty input clears the stored filter string and zeroes the bar without calling the service.
    if (!input.isEmpty()) {
      String searchPt = simpleViewResultsHelper.getSelectedPropertyTypesSearchParam();
      CallExecutor.getInstance().executeCall(new BaseCallback<DataResponse<OmniSearchResponse>>
          (FlexMlsServiceFactory.instance().getEmissaryApiService()
              .simpleAddressSearch(searchPt, input,
                  FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIdsAsDelimitedList())) {
        @Override
        protected void doHandleResult(DataResponse<OmniSearchResponse> result) {
          // The returned clause is prefixed with "AND ", so a clause X is stored as "AND X" on the
          // simple helper.
          String filterString = String.format("%s %s", "AND", result.getResponseData().getSimpleAddressSearchSparkQl());
          simpleViewResultsHelper.setSimpleFilterString(filterString);
          // The count query is chained inside the success callback, so it is built only after the
          // new filter string is stored.
          doSimpleSearch();
        }

        @Override
        protected void callFailed(Throwable error) {
          resetSimpleSearchBar();
        }
      });
    } else {
      simpleViewResultsHelper.setSimpleFilterString("");
      resetSimpleSearchBar();
    }
  }

  private void doSimpleSearch() {
    ApiUtil.getInstance().queryForListingsCount(simpleViewResultsHelper.getSearchFilter(),
            new BaseCallback<SparkResponse<Listing>>() {
              @Override
              protected void doHandleResult(SparkResponse<Listing> response) {
                // The spinner is hidden only after the count is shown; a failure goes through
                // resetSimpleSearchBar instead.
                int count = response.getResponseData().getPagination().getTotalRows();
                simpleResultsCountBarHelper.updateResultsBar(count);
                simpleResultsCountBarHelper.setProgressBarVisible(false);
              }

              @Override
              protected void callFailed(Throwable error) {
                resetSimpleSearchBar();
              }
            });
  }

  /**
   * Shared by empty input, short input and failed calls: the spinner is hidden and the count is
   * forced to zero.
   */
  private void resetSimpleSearchBar() {
    simpleResultsCountBarHelper.setProgressBarVisible(false);
    simpleResultsCountBarHelper.updateResultsBar(0);
  }

  private void resetAdvancedSearchBar() {
    advancedResultsCountBarHelper.setProgressBarVisible(false);
    advancedResultsCountBarHelper.updateResultsBar(0);
  }

  public String getTitle() {
    return getString(R.string.address_search);
  }

  private void setFocusToSearchField() {
    editTextWithDummy.requestFocus();
    UiUtil.showKeyboard(getActivity(), editTextWithDummy, InputMethodManager.SHOW_IMPLICIT, true);
  }

  /**
   * Only CHANGE_FILTER is handled and the result code is not checked. The visible tab's count is
   * rerun, and on the simple tab focus and the keyboard return to the field.
   */
  @Override
  public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent resultData) {
    switch (requestCode) {
      case CHANGE_FILTER:
        if (selectedTab == Tab.SIMPLE) {
          applyBasics(advancedViewResultsHelper);
          searchSimple(null);
          setFocusToSearchField();
        } else {
          applyBasics(simpleViewResultsHelper);
          searchAdvanced();
        }
        break;
    }
  }

  /**
   * Both preference values are JSON arrays read with Gson. A missing key selects every status or
   * property type rather than none. The statuses variable is reused for the property-types value.
   */
  private void applyBasics(ViewResultsHelper helper) {
    Gson gson = new GsonBuilder().create();
    String statuses = prefs.getString("simple_address_search_statuses", null);
    if (statuses == null) {
      helper.setSelectedPropertyStatusesToAll();
    } else {
      helper.setSelectedPropertyStatuses((List<ListField>) gson.fromJson(statuses, new TypeToken<ArrayList<ListField>>(){}.getType()));
    }
    statuses = prefs.getString("simple_address_search_property_types", null);
    if (statuses == null) {
      helper.setSelectedPropertyTypesToAll();
    } else {
      helper.setSelectedPropertyTypes((List<PropertyType>) gson.fromJson(statuses, new TypeToken<ArrayList<PropertyType>>(){}.getType()));
    }
  }

  // Debounces typing: runs the simple search one second after the last change.
  private void simpleTextChanged(final String text) {
    // Clearing pending callbacks means only the last change within a second fires; typing "Ma" and
    // then "Mai" quickly runs only "Mai".
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    } else {
      handler = new Handler();
    }
    // Text shorter than two characters cancels any pending search and zeroes the bar. The pending
    // callback was already removed above.
    if (text.length() < 2) {
      resetSimpleSearchBar();
      return;
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The delayed run is dropped if the fragment has lost its activity or the activity is
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }
        searchSimple(text);
      }
    }, 1000);
  }

  private String getSimpleInput() {
    // A null editable is treated as empty text, giving an empty string after trimming.
    Editable e = editTextWithDummy.getEditableText();
    return trim(e != null ? e.toString() : "");
  }

  // Replaces commas and periods with spaces and trims the result.
  private String trim(String str) {
    return Strings.nullToEmpty(str).replaceAll("[,\\.]", " ").trim();
  }
}
