/*
 * Shows the member's collections in a list, with a header row for the current selection, and opens
 * a results view when a non-empty collection or the selection is tapped. A CollectionsAdapter
 * created in onCreate fetches and holds the collections, and it is given the progress bar, the
 * scroll events and this fragment as its parent. show(boolean) redraws the header from the
 * BaseSelectedCollection singleton and, when asked, also makes the adapter fetch again. Refresh,
 * swipe and a results-view exit reload the list, while resume and selection changes only redraw
 * the header. An API error sets suppressedError, and the fetch is retried the next time the
 * collections tab is selected.
 */
package com.rentalio.flexmls.collections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.events.ApiErrorHandler;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.events.SelectedCollectionChangeEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionsFragment extends Fragment implements ApiErrorHandler {

    private static final String PROGRESS_TAG = "collections_fragment_progress_bar";

    private static final String LOG_TAG = GeneralUtil.logTagForClass(CollectionsFragment.class);

    private CollectionsAdapter collectionsAdapter;

    private CheckedTextView selectedCollectionCheckedTextView;

    private TextView selectedCollectionCountTextView;

    /**
     * Set when an API error is reported. It survives recreation through the saved state and is
     * cleared when the retry on tab change starts.
     */
    private boolean suppressedError;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("collections_suppressed_error", suppressedError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.suppressedError = savedInstanceState.getBoolean("collections_suppressed_error");
        }
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        // The adapter is built before any view exists and is kept in a field, so each later
        // onCreateView attaches the same adapter to its new list.
        collectionsAdapter = new CollectionsAdapter(getActivity(), R.layout.list_item_with_right_text, null);
        collectionsAdapter.setParent(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It redraws only the header and leaves the loaded collections
     * as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectedCollectionChangeEvent event) {
        show(false);
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        switch (event) {
            case RESULTS_VIEW_EXIT:
                show(true);
                break;
            case TAB_CHANGE:
                // The fetch is retried only when the collections tab has become current and a
                // failed fetch was recorded. Clearing the flag first limits this to one retry per
                // recorded error.
                if (NavUtil.isCurrentTab(TabHolder.COLLECTIONS)) {
                    if (suppressedError) {
                        suppressedError = false;
                        collectionsAdapter.performFirstFetch();
                    }
                }
                break;
        }
    }

    @Override
    public void onApiError() {
        suppressedError = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.collections_fragment, container, false);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        collectionsAdapter.setProgressBar(progressBar);
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        // The header is added before setAdapter, and the positions the click listener sees include
        // it, so position 0 is the header row.
        listView.addHeaderView(createHeaderView(inflater, listView));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressable_selector);
        listView.setAdapter(collectionsAdapter);
        listView.setOnScrollListener(collectionsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's header-aware adapter. A null item,
                // which the header row gives, is logged as a data anomaly and ignored.
                ListingCart cart = (ListingCart) parent.getItemAtPosition(position);
                if (cart == null) {
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY,
                            String.format("Unable to find a collection at position %d", position));
                    return;
                }
                // Collections with no listings open nothing. For an id of abc123 the filter is
                // ListingCart Eq 'abc123'.
                if (cart.getListingCount() > 0) {
                    String filter = String.format("%s %s '%s'", "ListingCart",
                            "Eq", cart.getId());
                    navToResultsView(cart.getId(), filter, cart.getName(),
                            SearchFilterOrigin.COLLECTION);
                }
            }
        });
        final SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, and show() then starts a full reload
                // through the adapter.
                swipeRefreshLayout.setRefreshing(false);
                CollectionsFragment.this.show();
            }
        });
        return root;
    }

    /**
     * Builds the header row and stores its title and count views in the fields that show(boolean)
     * writes to, so this must run before any call to show.
     */
    private View createHeaderView(LayoutInflater inflater, ViewGroup root) {
        View headerView = inflater.inflate(R.layout.collection_selected_header, root, false);
        ViewGroup selectedCollectionLayout = (ViewGroup) headerView.findViewById(R.id.selected_collection_layout);
        selectedCollectionCheckedTextView = (CheckedTextView) headerView.findViewById(R.id.selected_collection_title);
        selectedCollectionCountTextView = (TextView) headerView.findViewById(R.id.selected_collection_count);
        selectedCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is set by show(boolean) only when the selection count is above
                // zero, so tapping an empty selection does nothing.
                if (selectedCollectionCheckedTextView.isChecked()) {
                    String filter = BaseSelectedCollection.getInstance().getFilter();
                    navToResultsView(null, filter, getString(R.string.selected),
                            SearchFilterOrigin.SELECTED_CART);
                }
            }
        });
        return headerView;
    }

    /**
     * Configures the shared results helper for the member-collections origin, then opens
     * ResultsFragment with that same origin. reset() comes first so that filters left from an
     * earlier results view are cleared. The status and type lists are set empty, so only the
     * simple filter and the selected MLS ids narrow the results. cartId is null when the selection
     * is shown.
     */
    private void navToResultsView(String cartId, String simpleFilter, String filterTitle, SearchFilterOrigin searchFilterOrigin) {
        ViewResultsHelper helper = ViewResultsHelperFactory.getInstance()
                .getHelperForOrigin(ResultsOrigin.MEMBER_COLLECTIONS);
        helper.reset();

        helper.setCartId(cartId);
        helper.setFilterTitle(filterTitle);
        helper.setSelectedPropertyStatuses(new LinkedList<>());
        helper.setSelectedPropertyTypes(new LinkedList<>());
        helper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
        helper.setSimpleFilterString(simpleFilter);
        helper.setFilterOrigin(searchFilterOrigin);
        ResultsFragment.createInstance(ResultsOrigin.MEMBER_COLLECTIONS).show(getFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only if the adapter decides a fetch is needed, then redraws just the header.
        collectionsAdapter.performFirstFetchIfNecessary();
        show(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu, so only the collections menu is
        // shown and it is not added a second time.
        menu.clear();
        inflater.inflate(R.menu.collections_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.refresh_item:
                // The refresh item reloads both the collections and the header.
                show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void show() {
        show(true);
    }

    /**
     * Redraws the header from the BaseSelectedCollection count. For a count of 3 the title is
     * checked and 3 is shown; for 0 it is unchecked and the count is hidden. When loadCollections
     * is true, the adapter also fetches from the start.
     */
    private void show(boolean loadCollections) {
        BaseSelectedCollection baseSelectedCollection = BaseSelectedCollection.getInstance();
        int count = baseSelectedCollection.getCount();
        boolean isSelected = count > 0;
        selectedCollectionCheckedTextView.setChecked(isSelected);
        selectedCollectionCountTextView.setText(String.format("%d", count));
        if (isSelected) {
            selectedCollectionCountTextView.setVisibility(View.VISIBLE);
        } else {
            selectedCollectionCountTextView.setVisibility(View.GONE);
        }
        if (loadCollections) {
            collectionsAdapter.performFirstFetch();
        }
    }
}
