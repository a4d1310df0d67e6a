/*
 * Shows a searchable, pageable list of saved, recent, tagged or contact searches in a full-screen
 * dialog, and opens listing results when one is picked. The tag name from the arguments picks one
 * of four supplier classes. Each builds its request options in the shared getData, fetches through
 * its own service call, then hands the list to retrieveSavedSearchSuccess, which fills the
 * adapter. All suppliers and the scroll listener share the isRetrieving flag and the pagination
 * field. Typing, pull-to-refresh, a rename broadcast and deletions all restart the fetch, and the
 * views must exist before onResume runs, since getData reads the search box and progress bar.
 */
package com.rentalio.flexmls.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SearchInfo;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as both item-click and scroll listener for its own list, so paging and selection are
 * handled directly here.
 */
public class MySearchesFragment extends FullScreenDialog implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MySearchesFragment.class);
    
    /**
     * Saved-state key for the search box text, so a recreated dialog restores what the user had
     * typed.
     */
    private static final String ARG_KEY_SEARCH_STRING_FOR_SEARCHES = "search_string_for_searches";

    /**
     * Debounce time in milliseconds between the last keystroke and the search request.
     */
    private static final long SEARCH_DELAY = 1000;
    
    /**
     * Multiplied by five when building the request, so each page asks the server for 25 searches.
     */
    private static final int FETCH_LIMIT = 5;
    
    private ListView listView;
    private ProgressBar progressBar;
    private SavedSearchAdapter listAdapter;
    /**
     * Paging info from the last response. Null means the next fetch targets page 1 and the scroll
     * listener never loads more pages.
     */
    private ResponseData.Pagination pagination;
    /**
     * Set while a request is in flight. Every supplier shares it, so only one fetch runs at a time
     * and extra calls are dropped rather than queued.
     */
    private boolean isRetrieving;
    /**
     * Chooses the supplier in createSupplier: "contact", "saved" and "recent" have their own
     * classes, and any other value is sent to the server as a tag.
     */
    private String tagName; 
    private String contactId;
    private ViewResultsHelper viewResultsHelper;
    private String title;

    private SearchSupplier searchSupplier;

    private String searchString;
    private EditText searchText;

    private EventReceiver eventReceiver;

    /**
     * The argument keys are the same ones onSaveInstanceState writes, so onCreate reads first
     * launch and restored state with the same code.
     */
    public static MySearchesFragment newInstance(String title, String tagName, String contactId) {
        MySearchesFragment instance = new MySearchesFragment();

        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("title", title);
        args.putString("saved_search_tag", tagName);
        instance.setArguments(args);

        return instance;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact_id", contactId);
        outState.putString("title", title);
        outState.putString("saved_search_tag", tagName);
        // Reads the live text rather than the searchString field, so edits made since creation
        // survive recreation.
        outState.putString(ARG_KEY_SEARCH_STRING_FOR_SEARCHES, searchText.getText().toString());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search string is only present after a restore, since newInstance never sets it, so
        // on first launch it stays null and the box starts empty.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            tagName = args.getString("saved_search_tag");
            
            contactId = args.getString("contact_id");

            title = args.getString("title");
            
            searchString = args.getString(ARG_KEY_SEARCH_STRING_FOR_SEARCHES);
        }

        // Made here so onCreateView can hand a supplier to the adapter. onResume later replaces
        // the field through initData.
        searchSupplier = createSupplier();

        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.MEMBER_SEARCH);

        IntentFilter filter = new IntentFilter("RENAME_SUCCESS");
        eventReceiver = new EventReceiver();
        // Paired with the unregister in onDestroy. Both use the activity's LocalBroadcastManager,
        // so a rename broadcast refreshes the list for the whole life of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Clearing paging and the in-flight flag on every resume makes the first fetch after
        // returning start again from page 1.
        pagination = null;
        isRetrieving = false;
        initData();
    }
    
    /**
     * A fresh supplier has no remembered search string, so its first getData always counts as
     * changed and requests page 1. The scroll listener is attached only after that first request.
     */
    private void initData() {
        searchSupplier = createSupplier();
        searchSupplier.getData(getTargetPage());
        listView.setOnScrollListener(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View result = inflater.inflate(R.layout.my_searches_fragment, container, false);
        listView = (ListView) result.findViewById(R.id.list_view);
        progressBar = (ProgressBar) result.findViewById(R.id.progress_bar);
        
        // The adapter receives the supplier built in onCreate, so searchSupplier must not be null
        // at this point.
        listAdapter = new SavedSearchAdapter(getActivity(), searchSupplier);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClick(position);
                return true;
            }
        });
       
        initToolbar(result);

        initSearch(result);

        final  SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off at once, and the progress bar shown by getData signals
                // the reload instead.
                swipeLayout.setRefreshing(false);
                refresh();
            }
        });
        
        return result;
    }

    private void initToolbar(View result) {
        Toolbar toolbar = (Toolbar) result.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySearchesFragment.this.dismiss();
            }
        });

        toolbar.setTitle(title);
    }

    private void initSearch(View result) {
        final Handler searchHandler = new Handler();
        final Runnable searchTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread through the Handler, so it may touch the views that
                // getData reads.
                searchSupplier.getData(getTargetPage());
            }
        };

        searchText = (EditText) result.findViewById(R.id.search_text);

        searchText.setText(searchString);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // restart the delay so only the last edit triggers a search
                searchHandler.removeCallbacks(searchTask);
                // With the 1000 ms delay, typing "lake" in quick keystrokes sends one request
                // about a second after the final "e".
                searchHandler.postDelayed(searchTask, SEARCH_DELAY);
            }
        });

        View cancel = result.findViewById(R.id.cancel_text_view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which posts a delayed search. Removing
                // that callback next avoids a second fetch one second after the immediate one
                // below.
                searchText.setText("");
                searchHandler.removeCallbacks(searchTask);
                searchSupplier.getData(getTargetPage());
            }
        });
    }

    /**
     * Matching is exact and case-sensitive, and a null tag name falls through to the tagged
     * supplier.
     */
    private SearchSupplier createSupplier() {
        if ("contact".equals(tagName)) {
            return new ContactSearchSupplier();
        }

        if ("saved".equals(tagName)) {
            return new SavedSearchSupplier();
        }
        
        if ("recent".equals(tagName)) {
            return new RecentSearchSupplier();
        }

        return new TaggedSearchSupplier();
    }

    /**
     * Holds the request-building steps every source shares. Subclasses only send the request, and
     * each must end with retrieveSavedSearchSuccess or retrieveSaveSearchDone so isRetrieving is
     * cleared.
     */
    private  abstract class BaseSearchSupplier implements SearchSupplier {

        /**
         * The text used by the previous request. It starts null, so the first call always counts
         * as a changed search.
         */
        private String oldSearchString;

        @Override
        public final void getData(final int page) {
            // A call made while another is in flight is ignored, not queued, so scroll, debounce
            // and refresh triggers may be lost during a slow request.
            if (isRetrieving) {
                return;
            }
            
            isRetrieving = true;

            String searchString = searchText.getText().toString();
            boolean searchStringChanged = !searchString.equals(oldSearchString);

            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> options = new HashMap<>(3);
            options.put("_pagination", "1");
            options.put("_limit", String.valueOf(FETCH_LIMIT * 5));
            // A new search string resets to page 1 whatever page was asked for. Going from "" to
            // "oak" requests page 1 even if the caller asked for page 3.
            options.put("_page", String.valueOf(searchStringChanged ? 1 : page));

            String searchCriteria = "";
            if (!searchString.isEmpty()) {
                // The value is escaped before being placed in the quotes, and the asterisks make
                // it a contains-match. Typing oak gives _filter Name Eq '*oak*'.
                searchCriteria = String.format("Name Eq '*%1$s*'", ApiUtil.escapeFilterValue(searchString));
            }
            if (!searchCriteria.isEmpty()) {
                options.put("_filter", searchCriteria);
            }

            // Recorded before the request finishes, so a failed request still counts as having
            // used this text.
            oldSearchString = searchString;

            Log.d(LOG_TAG, "options: " + options);

            doGetData(options);
        }

        protected abstract void doGetData(Map<String, String> options);

        /**
         * The headers need string resources, so with no activity, or one finishing, it returns an
         * empty list. Otherwise the non-provided group comes first: two saved and one provided
         * search give header, two rows, header, one row. Empty input gives an empty list and no
         * headers.
         */
        protected final List<SavedSearch> decorateProvidedSearches(List<SavedSearch> searches) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return new ArrayList<>();
            }

            List<SavedSearch> providedSearches = new ArrayList<>(); 
            List<SavedSearch> savedSearches = new ArrayList<>();
            for (SavedSearch search : searches) {
                if (search.isProvided()) {
                    providedSearches.add(search);
                } else {
                    savedSearches.add(search);
                }
            }

            List<SavedSearch> result = new ArrayList<>();
            if (!savedSearches.isEmpty()) {
                result.add(new SavedSearchAdapter.SavedSearchHeader(getActivity().getString(R.string.saved_searches)));
                result.addAll(savedSearches);
            }
            if (!providedSearches.isEmpty()) {
                result.add(new SavedSearchAdapter.SavedSearchHeader(getResources().getString(R.string.provided_search)));
                result.addAll(providedSearches);
            }

            return result;
        }

        /**
         * Default paging and provided flags. The tagged supplier keeps both, and the other
         * suppliers override at least one of them.
         */
        @Override
        public boolean supportsPagination() {
            return true;
        }

        @Override
        public boolean containsProvided() {
            return false;
        }
    }

    private class SavedSearchSupplier extends BaseSearchSupplier {
        @Override
        protected void doGetData(final Map<String, String> options) {
            // The expand option asks the API to include news feed data, so subscription counts can
            // be read in longClick.
            options.put("_expand", "NewsFeeds,NewsFeedSubscriptionSummary");
            FlexMlsApplication.getInstance().getDataManager().getUserSession()
                    .retrieveSavedSearches(options, new RetrofitCompletionCallback<SparkResponse<SavedSearch>>() {
                        @Override
                        public void success(SparkResponse<SavedSearch> response) {
                            // With provided searches supported, the list gets section headers, and
                            // paging is kept only if the session also supports saved-search
                            // paging. A null pagination here makes each response replace the whole
                            // list.
                            if (containsProvided()) {
                                retrieveSavedSearchSuccess(
                                        decorateProvidedSearches(response.getResponseData().getResults()),
                                        supportsPagination() ? response.getResponseData().getPagination() : null);
                            } else{
                                retrieveSavedSearchSuccess(response.getResponseData().getResults(),
                                        response.getResponseData().getPagination());
                            }

                        }

                        @Override
                        public void failure(Throwable failureReason) {
                            retrieveSaveSearchDone();
                        }
                    });
        }

        /**
         * The session is read fresh on every call, so both flags follow the current session and
         * are false when there is none.
         */
        private  UserSession getUserSession() {
            return FlexMlsApplication.getInstance().getDataManager().getUserSession();
        }

        @Override
        public boolean containsProvided() {
            UserSession block = getUserSession();
            return block != null && block.supportsProvidedSavedSearches();
        }

        @Override
        public boolean supportsPagination() {
            UserSession block = getUserSession();
            return  block != null && block.supportsSavedSearchPagination();
        }
    }

    private class RecentSearchSupplier extends BaseSearchSupplier {
        @Override
        protected void doGetData(Map<String, String> options) {
            // The recent-searches call takes no options, so the name filter and paging built in
            // getData are not sent. The name filter is applied locally in convertToSavedSearchList
            // instead.
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SearchInfo>>(
                    FlexMlsServiceFactory.instance().getEmissaryApiService().getRecentSearches()) {
                        @Override
                        protected void doHandleResult(SparkResponse<SearchInfo> response) {
                            retrieveSavedSearchSuccess(convertToSavedSearchList(response.getResponseData().getResults()), 
                                    response.getResponseData().getPagination());
                        }

                        @Override
                        protected void callFailed(Throwable failureReason) {
                            retrieveSaveSearchDone();
                        }
                    });
        }

        @Override
        public final boolean supportsPagination() {
            return false;
        }

    }

    private class TaggedSearchSupplier extends BaseSearchSupplier {
        @Override
        protected void doGetData(Map<String, String> options) {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(
                    FlexMlsServiceFactory.instance().getEmissaryApiService().getSavedSearchesByTag(tagName, options)) {
                        @Override
                        protected void doHandleResult(SparkResponse<SavedSearch> response) {
                            retrieveSavedSearchSuccess(response.getResponseData().getResults(),
                                    response.getResponseData().getPagination());
                        }

                        @Override
                        protected void callFailed(Throwable failureReason) {
                            retrieveSaveSearchDone();
                        }
                    });
        }
    }

    private  class ContactSearchSupplier extends BaseSearchSupplier {
        @Override
        protected void doGetData(Map<String, String> options) {
            // Asks for provided searches and news feeds in one expanded response.
            options.put("_expand", String.format("%s,%s", "Provided", "NewsFeeds"));

            UserSession block = FlexMlsApplication.getInstance().getDataManager().getUserSession();
            // With no session there is nothing to call, so the flag is cleared at once to unblock
            // later fetches.
            if (block != null) {
                block.retrieveSavedSearchesForContact(options, contactId,
                        new RetrofitCompletionCallback<List<SavedSearch>>() {
                            @Override
                            public void success(List<SavedSearch> data) {
                                // Passes null pagination, so each result replaces the list and no
                                // further pages are requested.
                                retrieveSavedSearchSuccess(decorateProvidedSearches(data), null);
                            }

                            @Override
                            public void failure(Throwable error) {
                                retrieveSaveSearchDone();
                            }
                        });
            } else {
                retrieveSaveSearchDone();
            }
        }

        @Override
        public boolean containsProvided() {
            return true;
        }
        
        @Override
        public final boolean supportsPagination() {
            return false;
        }
    }

    /**
     * Keeps only entries whose sod is "savedsearch", matched case-insensitively against the
     * trimmed box text. " Lake" keeps "Big LAKE Homes", and an empty box keeps every saved-search
     * entry.
     */
    private List<SavedSearch> convertToSavedSearchList(List<SearchInfo> searches) {
        String searchString = searchText.getText().toString().trim().toLowerCase();
        List<SavedSearch> result = new LinkedList<>();
        
        for (SearchInfo searchInfo : searches) {
            if ("savedsearch".equals(searchInfo.getSod())) {
                if (searchString.length() == 0 || searchInfo.getName().toLowerCase().contains(searchString)) {
                    result.add(new SavedSearch(searchInfo));
                }
            }
        }
        
        return result;
    }
    
    /**
     * Stores the new pagination first, so getTargetPage and onScroll see it. A current page above
     * 1 appends to the list, while page 1 or null pagination clears and replaces it.
     */
    private void retrieveSavedSearchSuccess(List<SavedSearch> data, ResponseData.Pagination pagination) {
        this.pagination = pagination;

        if (pagination != null && pagination.getCurrentPage() > 1) {
            listAdapter.addAll(data);
        } else {
            listAdapter.clear();
            listAdapter.addAll(data);
        }
        
        retrieveSaveSearchDone();
    }
    
    /**
     * Every success and failure path ends here, so isRetrieving can never stay stuck on. The null
     * check covers a callback that arrives before the view exists.
     */
    private void retrieveSaveSearchDone() {
        isRetrieving = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Starts loading five rows before the end. With 25 rows, 15 first visible and 6 visible,
        // 21 >= 20 triggers a fetch.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 5;
        
        // Needs stored pagination with a next page, no request in flight, and a supplier that
        // pages. Recent and contact lists never page, nor do saved lists whose session lacks
        // saved-search paging.
        if (loadMore && pagination != null && pagination.hasNextPage() && !isRetrieving && searchSupplier.supportsPagination()) {
            searchSupplier.getData(getTargetPage());
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SavedSearch search = listAdapter.getItem(position);

        // A search whose filter was not in the list response is fetched again by id, and the first
        // result is used.
        if (search.getFilter() != null && !search.getFilter().isEmpty()) {
            showResults(search);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Refetch this for the filter
            Map<String, String> options = new HashMap<>();
            CallExecutor.getInstance().executeCall(
                            new BaseCallback<SparkResponse<SavedSearch>>(
                                    FlexMlsServiceFactory.instance().getEmissaryApiService().getSavedSearch(search.getId(), options)) {
                                @Override
                                protected void doHandleResult(SparkResponse<SavedSearch> response) {
                                    showResults(response.getResponseData().getResults().get(0));
                                    // This path also clears isRetrieving, because the shared done
                                    // method both hides the progress bar and resets the flag.
                                    retrieveSaveSearchDone();
                                }

                                @Override
                                protected void callFailed(Throwable failureReason) {
                                    retrieveSaveSearchDone();
                                }
                            });
        }
    }
    
    private void showResults(SavedSearch selectedSearch) {
        // The helper comes from a shared factory keyed by origin, so earlier state is wiped before
        // the new title and id are set.
        viewResultsHelper.reset();
        
        viewResultsHelper.setFilterTitle(selectedSearch.getName());
        viewResultsHelper.setSavedSearchId(selectedSearch.getId());

        // Filters by saved-search id and not by the search's own filter text. Id abc gives
        // SavedSearch Eq 'abc'.
        String filter = String.format("%s %s '%s'", "SavedSearch", "Eq", selectedSearch.getId());

        showResults(selectedSearch.isProvided(), filter);
    }
    
    private void showResults(boolean provided, String filter) {
        if (filter == null || filter.isEmpty()) {
            GenericDialog.newInstance(
                    getString(R.string.error_title),
                    getString(R.string.search_filter_not_available))
                    .show(getFragmentManager(), "fragment_tag_generic_error_dialog");
            return;
        }

        // The property type and status lists are replaced with empty ones, so no earlier type or
        // status choice carries into these results.
        viewResultsHelper.setSimpleFilterString(filter);
        viewResultsHelper.setFilterOrigin(
                provided
                        ? SearchFilterOrigin.PROVIDED_SEARCH
                        : SearchFilterOrigin.SAVED_SEARCH);
        viewResultsHelper.setSelectedPropertyTypes(new LinkedList<>());
        viewResultsHelper.setSelectedPropertyStatuses(new LinkedList<>());

        // An empty contact id is stored as null, so both missing and blank ids mean no contact.
        if (contactId != null && !contactId.isEmpty()) {
            viewResultsHelper.setContactId(contactId);
        } else {
            viewResultsHelper.setContactId(null);
        }

        if (supportsRecent()) {
            // create a new recent search
            new Thread() {
                @Override
                public void run() {
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.setName(viewResultsHelper.getFilterTitle());
                    searchInfo.setId(viewResultsHelper.getSavedSearchId());
                    searchInfo.setClient("android");
                    searchInfo.setSod("savedsearch");
                    searchInfo.setType("Search");

                    SparkRequest<SearchInfo> requestData = new SparkRequest<>();
                    requestData.setData(searchInfo);

                    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                            FlexMlsServiceFactory.instance().getEmissaryApiService().postRecentSavedSearch(requestData)) {
                                @Override
                                protected void doHandleResult(SparkResponse response) {

                                }
                            });
                }
            }.start();
        }

        // The results screen uses the same origin the helper was fetched with in onCreate.
        ResultsFragment resultsFragment = ResultsFragment.createInstance(ResultsOrigin.MEMBER_SEARCH);
        resultsFragment.show(getFragmentManager());
    }

    private void longClick(int position) {
        final SavedSearch search = listAdapter.getItem(position);


        // A search with active subscriptions gets a stronger warning, and its news feeds are
        // removed before the search itself.
        final boolean hasActiveSubscriptions = search.getTotalActiveSubscriptionsCount() > 0;
        String message = getString(
                hasActiveSubscriptions
                        ? R.string.confirm_delete_saved_search_with_subscriptions
                        : R.string.confirm_delete_saved_search);
        GenericDialog.newInstance(
                getString(R.string.confirmation),
                message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (hasActiveSubscriptions) {
                            deleteNewsFeeds(search.getId());
                        } else {
                            deleteSavedSearch(search.getId());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show(getFragmentManager(), "fragment_tag_generic_error_dialog");
    }

    /**
     * Only on success does it go on to delete the saved search. A failed feed delete leaves the
     * search in place.
     */
    private void deleteNewsFeeds(final String searchId) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().deleteNewsFeeds(searchId)) {
                    @Override
                    protected void doHandleResult(SparkResponse response) {
                        deleteSavedSearch(searchId);
                    }
                });
    }

    private void deleteSavedSearch(String searchId) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().deleteSavedSearch(searchId)) {
                    @Override
                    protected void doHandleResult(SparkResponse response) {
                        // The list reloads only after a successful delete.
                        refresh();
                    }
                });
    }

    /**
     * Clearing the adapter and pagination makes the reload start from page 1. If a fetch is
     * already in flight, the getData inside initData returns at once.
     */
    private void refresh() {
        listAdapter.clear();
        pagination = null;
        initData();
    }

    /**
     * Contact lists are excluded, so opening a contact's search does not add an entry to the
     * user's recent searches.
     */
    private boolean supportsRecent() {
        return !(searchSupplier instanceof ContactSearchSupplier);
    }
    
    /**
     * Page 1 when nothing has been fetched or after a reset. Otherwise whatever nextPage returns
     * for the stored pagination.
     */
    private int getTargetPage() {
        return pagination == null
                ? 1
                : pagination.nextPage();
    }

    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A rename clears the list and pagination and fetches again from page 1.
            if ("RENAME_SUCCESS".equals(intent.getAction())) {
                refresh();
            }
        }
    }
}
