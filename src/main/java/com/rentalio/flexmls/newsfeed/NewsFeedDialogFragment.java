/*
 * Shows a contact's news feed as a full-screen dialog, fetching events from the API in pages of 25
 * and rendering them in two lists, summary and gallery, that share the same rows. onCreateView
 * inflates the layout and sets rootView, which every later step reads; onViewCreated then builds
 * the adapters with their scroll and swipe listeners, and onResume starts a reload. Each response
 * is filtered into newsFeedEvents, turned into separator and event rows and pushed into both
 * adapters. The pagination and isLoadingData fields decide when another page may be requested.
 */
package com.rentalio.flexmls.newsfeed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.NewsFeedEvent;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.results.SearchResultsViewType;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class NewsFeedDialogFragment extends FullScreenDialog {
    /**
     * Tag under which the blocking progress dialog is shown and later hidden, so block(true) and
     * block(false) address the same dialog.
     */
    private static final String PROGRESS_TAG = "news_feed_dialog_fragment_progress_bar";
    private static final String LOG_TAG = GeneralUtil.logTagForClass(NewsFeedDialogFragment.class);

    private String contactId;
    private String title;
    /**
     * Paging state from the last response; replaced by a fresh object on reload so paging starts
     * over, and checked by the scroll listener before it fetches more.
     */
    private ResponseData.Pagination pagination;
    /**
     * Events accumulated across all loaded pages after events without a listing or with a
     * restricted feed are dropped; recreated on the first page and appended to on later ones.
     */
    private List<NewsFeedEvent> newsFeedEvents;
    /**
     * Both adapters receive the same rows; only one of their lists is shown at a time, chosen by
     * ToolbarClickListener.
     */
    private ArrayAdapter<NewsFeedItem> summaryAdapter;
    private ArrayAdapter<NewsFeedItem> galleryAdapter;
    /**
     * Makes loadData return early while a request is in flight, so the scroll callbacks that keep
     * firing near the bottom do not start a second request; cleared when data arrives or the call
     * fails.
     */
    private boolean isLoadingData = false;
    /**
     * API filter expression built once in onCreate, selecting events whose NotificationSent field
     * equals true.
     */
    private String filter;
    private View rootView;
    private ToolbarClickListener toolbarClickListener;

    /**
     * Passes contact id and title through the fragment arguments so they survive re-creation;
     * onCreateView reads them back.
     */
    public static NewsFeedDialogFragment newInstance(String contactId, String title) {
        NewsFeedDialogFragment notesFragment = new NewsFeedDialogFragment();
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("title", title);
        notesFragment.setArguments(args);

        return notesFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys as the arguments, so the lookups in onCreateView work
        // whichever bundle getArgs hands back.
        outState.putString("contact_id", contactId);
        outState.putString("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = ApiUtil.operationWithFieldEqualsValue("", "NotificationSent", "true", "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initToolbar, which sets the toolbar title from this field.
        contactId = getArgs(savedInstanceState).getString("contact_id");
        title = getArgs(savedInstanceState).getString("title");
        rootView = inflater.inflate(R.layout.news_feed_dialog_fragment, container, false);
        toolbarClickListener = new ToolbarClickListener(rootView);
        initToolbar(rootView);

        // The header rows and toolbar stay hidden until data arrives; onDataLoaded shows the
        // toolbar once at least one event survives filtering.
        rootView.findViewById(R.id.results_number_text_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.sort_header).setVisibility(View.GONE);
        rootView.findViewById(R.id.news_feed_toolbar).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts in summary mode, so the gallery list begins hidden; initAdapters relies on
        // rootView, which onCreateView has already set.
        toolbarClickListener.showView(SearchResultsViewType.SUMMARY);
        initAdapters();
    }

    private void initAdapters() {
        final SwipeRefreshLayout summarySwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.summary_swipe_layout);
        final SwipeRefreshLayout gallerySwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.gallery_swipe_layout);
        SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicators are dropped at once because loading is shown by the
                // blocking progress dialog instead; the reload restarts paging from the first
                // page.
                summarySwipeContainer.setRefreshing(false);
                gallerySwipeContainer.setRefreshing(false);
                loadData(true);
            }
        };
        summarySwipeContainer.setOnRefreshListener(swipeRefreshListener);
        gallerySwipeContainer.setOnRefreshListener(swipeRefreshListener);

        ListView summaryListView = (ListView) rootView.findViewById(R.id.summary_list_view);
        ListView galleryListView = (ListView) rootView.findViewById(R.id.gallery_list_view);
        // Each list gets its own adapter, but updateListLayout fills both with the same rows.
        summaryAdapter = new SummaryAdapter(getActivity(), R.layout.news_feed_listing_summary);
        galleryAdapter = new GalleryAdapter(getActivity(), R.layout.news_feed_listing_gallery, getActivity(), ResultsOrigin.CONTACT_NEWSFEED);
        summaryListView.setAdapter(summaryAdapter);
        galleryListView.setAdapter(galleryAdapter);

        AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int state) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // lazy load another page of events once the last visible item
                // is within 2 items of the bottom of the list
                final boolean shouldFetchMore = pagination != null && pagination.hasNextPage()
                        && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= (totalItemCount - 2));
                // Example: with 25 rows loaded and 4 rows visible starting at row 20, 20 + 4 = 24
                // is at least 25 - 2 = 23, so the next page is requested; the isLoadingData check
                // in loadData absorbs the repeated calls that follow.
                if (shouldFetchMore) {
                    loadData(false);
                }
            }
        };
        summaryListView.setOnScrollListener(listScrollListener);
        galleryListView.setOnScrollListener(listScrollListener);
    }

    /**
     * Shows the modal progress dialog when add is true and hides it when false.
     */
    private void block(boolean add) {
        if (add) {
            ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
        }
    }

    /**
     * Requests a page of events for contactId; reload=true first replaces the paging state so the
     * request starts from the beginning again.
     */
    private void loadData(boolean reload) {
        if (reload) {
            pagination = new ResponseData.Pagination();
        }
        if (isLoadingData)
            return;
        isLoadingData = true;
        showProgressBars();

        final String filter = this.filter;
        final Map<String, String> params = new HashMap<>();
        params.put("_filter", filter);
        params.put("_page", String.valueOf(pagination.nextPage()));
        params.put("_pagination", "1");
        // Each page holds at most 25 events; the paging info returned with the response is what
        // onDataLoaded stores for the next request.
        params.put("_limit", String.valueOf(25));
        // Asks for open house and tour data to be expanded inline, giving the value
        // OpenHouses,TourOfHomes.
        params.put("_expand", String.format("%s,%s", "OpenHouses", "TourOfHomes"));
        final FlexMlsService api = FlexMlsServiceFactory.instance().getEmissaryApiService();
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<NewsFeedEvent>>(api.getNewsFeedEvents(contactId, params)) {
            @Override
            protected void doHandleResult(final SparkResponse<NewsFeedEvent> response) {
                // Hands the page's paging info and raw results to onDataLoaded, which filters and
                // renders them.
                onDataLoaded(response.getResponseData().getPagination(), response.getResponseData().getResults());
            }

            @Override
            protected void apiFailure(final ApiError apiError) {
                int code = apiError.getErrorCode();
                // HTTP 503 with API error code 1516 gets a dedicated timed-out dialog and is
                // logged to Flurry; any other API error goes to the base callback's handling.
                if (apiError.getHttpStatusCode() == 503 && code == 1516) {
                    final ApiUtil apiUtil = ApiUtil.getInstance();
                    apiUtil.showErrorDialog(getActivity(), R.string.error_title, R.string.news_feed_timed_out);
                    FlurryUtil.logRetrofitError(apiError);
                } else {
                    super.apiFailure(apiError);
                }
            }

            @Override
            protected void callFailed(Throwable e) {
                // On a transport failure the progress dialog is removed and the busy flag cleared,
                // so a later scroll or swipe can try again.
                block(false);
                isLoadingData = false;
            }
        });
    }

    /**
     * Stores the new paging state, merges the page's events into newsFeedEvents, switches the
     * empty-state layout and re-renders the whole accumulated list.
     */
    private void onDataLoaded(ResponseData.Pagination pagination, List<NewsFeedEvent> newsFeedEvents) {
        Activity activity = getActivity();
        // the callback may return after the activity is gone
        if (activity == null || activity.isFinishing()) {
            FlurryAgent.onError("illegal_argument", "illegal argument: null activity in InboxFragment.onDataLoaded()",
                    new IllegalArgumentException("null activity in InboxFragment.onDataLoaded()"));
            return;
        }
        this.pagination = pagination;

        // A current page of 1 or less means a first page, as after a reload, so earlier results
        // are discarded and the list is presized to the reported total row count.
        if (pagination.getCurrentPage() <= 1) {
            // first page: start with a fresh list.
            this.newsFeedEvents = new ArrayList<>(pagination.getTotalRows());
        }

        // build up our list of results
        for (NewsFeedEvent event : newsFeedEvents) {
            // The restricted flag indicates that we do not have access to view these listings.
            // Skip listings that are either missing or we know we cannot view.
            if (event.getListing() != null && !event.getEventFeed().isRestricted()) {
                this.newsFeedEvents.add(event);
            }
        }
        // The check is on the accumulated list, so a page whose events are all filtered out still
        // leaves the list shown if earlier pages had rows.
        if (this.newsFeedEvents.size() == 0) {
            rootView.findViewById(R.id.results_list_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.empty_inbox_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.news_feed_toolbar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.news_feed_toolbar).setVisibility(View.VISIBLE);
        }
        // Renders the full accumulated list, not just the new page, so both adapters are cleared
        // and refilled on every load.
        updateListLayout(this.newsFeedEvents);

        isLoadingData = false;
    }

    /**
     * Turns events into display rows with separators. It adds one separator for the first event's
     * day, and a new day separator whenever an event falls more than 24 hours before the current
     * separator's end-of-day time. Events more than 60 days older than the first event get one
     * separator for the first such event and another each time the month changes. All thresholds
     * are measured from the first event's timestamp.
     */
    private void updateListLayout(List<NewsFeedEvent> events) {
        int newsFeedEventsSize = events.size();
        List<NewsFeedItem> newsFeedItems = new ArrayList<>(newsFeedEventsSize);

        if (newsFeedEventsSize > 0) {
            boolean isFirstSeparatorDrawn = true;
            long firstTimeStamp = events.get(0).getEventFeed().getLastEventTimestamp();
            long separatorTimeStamp = DateUtil.getEndOfDay(firstTimeStamp); //make time the end of the same day as the first event
            // 60 days in milliseconds is 60 × 24 × 60 × 60 × 1000 = 5,184,000,000.
            long oldThreshold = firstTimeStamp - 60L * 24 * 60 * 60 * 1000; // 60 days

            // oldThreshold lies 60 days before firstTimeStamp, so this difference is negative and
            // the first-day separator is added whenever the list is non-empty.
            if (oldThreshold - firstTimeStamp <= 0) {
                newsFeedItems.add(new SeparatorItem(separatorTimeStamp)); //add first day separator
            }

            for (NewsFeedEvent event : events) {
                long timeStamp = event.getEventFeed().getLastEventTimestamp();

                if (oldThreshold - timeStamp > 0) { // older than 60 days
                    if (isFirstSeparatorDrawn) {
                        newsFeedItems.add(new SeparatorItem(timeStamp)); // add old separator
                        // oldThreshold now holds the last old separator's timestamp; later events
                        // must be older than it to stay in this branch, and they add a separator
                        // only when their month differs from it.
                        oldThreshold = timeStamp;
                        isFirstSeparatorDrawn = false;
                    } else if (!DateUtil.inSameMonth(oldThreshold, timeStamp)) { // month mismatch
                        newsFeedItems.add(new SeparatorItem(timeStamp)); // add old separator
                        oldThreshold = timeStamp;
                    }
                } else if (separatorTimeStamp - timeStamp > 86400000L) { // day mismatch
                    separatorTimeStamp = DateUtil.getEndOfDay(timeStamp);
                    newsFeedItems.add(new SeparatorItem(separatorTimeStamp));
                }

                // Each event row keeps this fragment as the target for its listing action
                // callbacks.
                newsFeedItems.add(new NewsFeedEventItem(event, this));
            }
        }
        // Both adapters get the same row objects, so a row's past-events toggle state is shared
        // between the summary and gallery views.
        summaryAdapter.clear();
        summaryAdapter.addAll(newsFeedItems);
        galleryAdapter.clear();
        galleryAdapter.addAll(newsFeedItems);

        // Ends the blocking progress started in showProgressBars.
        block(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from the first page, so returning to the dialog refreshes the
        // feed.
        loadData(true);
    }

    private void showProgressBars() {
        // Undoes any empty-state layout from a previous load before the request goes out.
        rootView.findViewById(R.id.results_list_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.empty_inbox_layout).setVisibility(View.GONE);
        block(true);
    }

    private void initToolbar(View fragmentView) {
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        toolbar.setTitle(title);
    }

    @Override
    @Subscribe
    public void onEvent(final BusEvent busEvent) {
        // Recommended-cart updates are handled here; every other bus event goes to the base
        // dialog's handler.
        switch (busEvent) {
            case RECOMMENDED_CART_UPDATE:
                onRecommendedCartUpdate();
                break;
            default:
                super.onEvent(busEvent);
        }
    }

    private void onRecommendedCartUpdate() {
        // reload the Recommended cart, then redraw the gallery
        CartUtil.getCartByName(VOWPortalCart.Recommended.name(), new TaskListener<ListingCart>() {
            @Override
            public void finish(boolean success, ListingCart object) {
                galleryAdapter.notifyDataSetChanged();
            }
        }, true);
    }
}
