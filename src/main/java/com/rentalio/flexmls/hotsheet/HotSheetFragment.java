/*
 * Shows one row per HotSheetEvent, each with a count of matching listings fetched from the
 * listings API. The counts use the current time frame, property types and location, and tapping a
 * row opens the matching results. The criteria start from the user's preferences in the
 * constructor, are carried across recreation through the saved-instance bundle, and are replaced
 * through refreshEventViews. Row holders are built once per fragment instance and reattached on
 * every onCreateView, so each cached count in a holder is shown again without a new request. The
 * fragment listens on the EventBus only between onStart and onStop so that a tab change can retry
 * a load whose error was suppressed.
 */
package com.rentalio.flexmls.hotsheet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("deprecation")
public class HotSheetFragment extends Fragment {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(HotSheetFragment.class);
    private HotSheetTimeFrame timeFrame;
    private List<PropertyType> propertyTypes;
    private LocationItemHolder locationItemHolder;
    /**
     * Set when an API failure arrives while another tab is showing; the next TAB_CHANGE to the hot
     * sheet clears it and forces a reload.
     */
    private boolean suppressedError;

    private ViewGroup eventViewGroup;
    /**
     * One holder per HotSheetEvent value, in enum order, kept for the life of the fragment rather
     * than the view; its views are detached in onDestroyView so they can be re-added later.
     */
    private List<EventViewHolder> eventViewHolders = new LinkedList<EventViewHolder>();

    private MenuItem refreshMenuItem;
    private MenuItem filterMenuItem;

    /**
     * Field initializers run before the constructor body, so prefs is already set when the
     * constructor calls resetFilter.
     */
    private SharedPreferences prefs = GeneralUtil.getSharedPreferencesForUser();

    /**
     * Loads the default criteria from preferences; onCreate overwrites any of them found in a
     * saved bundle.
     */
    public HotSheetFragment() {
        resetFilter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as an ordinal and restored by indexing values(), so reordering the enum constants
        // changes which time frame a saved state restores.
        outState.putInt("args_key_hot_sheet_time_frame", timeFrame.ordinal());
        // putParcelableArrayList needs an ArrayList, so the list is copied into one whatever its
        // current type.
        outState.putParcelableArrayList("args_key_property_types_list", new ArrayList<PropertyType>(propertyTypes));
        outState.putParcelable("args_key_location_item_holder", locationItemHolder);
        outState.putBoolean("hot_sheet_suppressed_error", suppressedError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the bundle
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("args_key_hot_sheet_time_frame")) {
                timeFrame = HotSheetTimeFrame.values()[savedInstanceState.getInt("args_key_hot_sheet_time_frame")];
            }
            if (savedInstanceState.containsKey("args_key_property_types_list")) {
                //noinspection unchecked
                propertyTypes = savedInstanceState.getParcelableArrayList("args_key_property_types_list");
            }
            if (savedInstanceState.containsKey("args_key_location_item_holder")) {
                locationItemHolder = savedInstanceState.getParcelable("args_key_location_item_holder");
            }
            // getBoolean returns false when the key is absent, so an older bundle without it means
            // no suppressed error.
            suppressedError = savedInstanceState.getBoolean("hot_sheet_suppressed_error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // The last argument is false so the layout is not attached here; the fragment manager adds
        // the returned view to the container.
        ViewGroup toRet = (ViewGroup) inflater.inflate(R.layout.hot_sheet_fragment, container, false);

        // Set up each row once, then add the rows and restore their counts
        eventViewGroup = (ViewGroup) toRet.findViewById(R.id.events_layout);
        // Holders are built only on the first view creation; later calls reuse them with their
        // cached counts and filters.
        if (eventViewHolders.size() == 0) {
            initEventViews(eventViewGroup, inflater);
        }
        for (EventViewHolder holder : eventViewHolders) {
            View eventView = holder.eventView;
            eventViewGroup.addView(eventView);
            // A divider follows every row, the last one included.
            inflater.inflate(R.layout.divider_horizontal, eventViewGroup, true);
        }
        // Without forcing, only rows whose count is still empty are fetched; the others just
        // redisplay their cached value.
        restoreEventViews(false);

        return toRet;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the reused rows from the old layout, since a View can have only one parent and
        // onCreateView adds the rows again.
        eventViewGroup.removeAllViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        if (event == BusEvent.TAB_CHANGE) {
            if (NavUtil.isCurrentTab(TabHolder.HOT_SHEET)) {
                if (suppressedError) {
                    // Reload the counts now that this tab is showing, so that a
                    //   suppressed error gets reported again
                    suppressedError = false;
                    restoreEventViews(true);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the menu already holds, so only refresh and filter are shown.
        menu.clear();

        refreshMenuItem = menu.add(getResources().getString(R.string.refresh));
        refreshMenuItem.setIcon(R.drawable.icon_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        filterMenuItem = menu.add(getResources().getString(R.string.filter));
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toRet = true;

        // Handle item selection
        if (item.equals(refreshMenuItem)) {
            // refresh
            restoreEventViews(true);
        } else {
            if (item.equals(filterMenuItem)) {
                HotSheetFilterFragment
                        .newInstance(this, timeFrame, propertyTypes, locationItemHolder)
                        .show(getFragmentManager());
            }
            // False is returned for the filter item as well as for unknown items; only refresh
            // reports the selection as handled.
            toRet = false;
        }

        return toRet;
    }

    private void initEventViews(ViewGroup container, LayoutInflater inflater) {
        final int LIST_ITEM_LAYOUT_RES_ID = R.layout.list_item_hot_sheet_event;
        for (HotSheetEvent event : HotSheetEvent.values()) {
            ViewGroup eventView = (ViewGroup) inflater.inflate(LIST_ITEM_LAYOUT_RES_ID, container, false);
            TextView title = (TextView) eventView.findViewById(R.id.title);
            TextView countView = (TextView) eventView.findViewById(R.id.right_text);
            ProgressBar progressBar = (ProgressBar) eventView.findViewById(R.id.progress_bar);

            title.setText(event.getLocalizedName());
            // An empty count text, copied into countValue, marks a row as never loaded;
            // restoreEventViews fetches any row in that state.
            countView.setText("");
            countView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Create the holder with references to the views contained in the event view
            final EventViewHolder holder = new EventViewHolder();
            holder.setEventView(eventView);
            holder.setTitleView(title);
            holder.setCountView(countView);
            holder.setProgressBar(progressBar);
            holder.setEvent(event);
            holder.setCountValue(countView.getText().toString());

            // Open the matching listings when the row is pressed
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navToListings(holder);
                }
            });

            eventViewHolders.add(holder);
        }
    }

    private void navToListings(EventViewHolder holder) {
        // An empty count counts as 1, so a row whose request is still running can be opened; "-1"
        // after a failure and "0" both block navigation. For example, "12" gives 12, and the row
        // opens if its filter is set; "-1" gives -1 and nothing happens.
        int count = holder.getCountValue().length() == 0 ? 1 : Integer.valueOf(holder.getCountValue());
        String filter = holder.getFilter();
        // The filter is only set once a fetch has begun, so it is null for a row that has never
        // been loaded.
        if (filter != null && filter.length() > 0 && count > 0) {
            ViewResultsHelper helper =
                    ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.HOTSHEET);
            // The helper comes from a factory shared by origin, so reset clears any criteria left
            // from an earlier use before these are set.
            helper.reset();
            helper.setSimpleFilterString(filter);
            helper.setFilterOrigin(SearchFilterOrigin.HOT_SHEET);
            helper.setFilterTitle(holder.getTitleView().getText().toString());
            // Limit the results to the selected MLS ids
            helper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
            // Show results
            ResultsFragment.createInstance(ResultsOrigin.HOTSHEET).show(getFragmentManager());
        }
    }

    /**
     * Applies the chosen search criteria and reloads the counts of all events.
     */
    void refreshEventViews(HotSheetTimeFrame timeFrame, List<PropertyType> propertyTypes, LocationItemHolder locationItemHolder) {
        // update the filter criteria
        this.timeFrame = timeFrame;
        // The new criteria are kept in memory only; nothing is written to preferences here.
        this.propertyTypes = propertyTypes;
        this.locationItemHolder = locationItemHolder;
        restoreEventViews(true);
    }

    private void resetFilter() {
        // Enum valueOf throws IllegalArgumentException if the stored name matches no constant;
        // with no stored value, OneDay is used.
        timeFrame = HotSheetTimeFrame.valueOf(prefs.getString("hot_sheet_time_frame",
                HotSheetTimeFrame.OneDay.name()));
        // Default to residential property type
        String defaultPropertyCodes = GeneralUtil.getPropertyCodeByName("Residential");
        // Without a stored list, the property type codes found for "Residential" are used.
        propertyTypes = GeneralUtil.getPropertyTypesFromCodes(prefs.getString("hot_sheet_property_type_codes", defaultPropertyCodes));
        locationItemHolder = HotSheetUtil.restoreLocationItemHolder(prefs, locationItemHolder);
    }

    private void restoreEventViews(boolean forceRefresh) {
        // restore each item of the event as necessary
        for (final EventViewHolder eventViewHolder : eventViewHolders) {
            // if saved restore, otherwise force re-acquisition from online
            if (forceRefresh || eventViewHolder.getCountValue().length() == 0) {
                eventViewHolder.getCountView().setVisibility(View.GONE);
                eventViewHolder.getProgressBar().setVisibility(View.VISIBLE);

                // store the filter in the holder
                String filter = eventViewHolder.getEvent().getFilter(timeFrame, propertyTypes, locationItemHolder);
                // Kept in the holder so navToListings opens results with exactly the filter whose
                // count is shown.
                eventViewHolder.setFilter(filter);

                final Map<String, String> options = new HashMap<String, String>(2);
                // Asks for the count form of pagination; the result is read from the pagination
                // total rows, not from listing data.
                options.put("_pagination", "count");
                options.put("_filter", filter);
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(
                        FlexMlsServiceFactory.instance().getEmissaryApiService().getListings(options)) {
                    @Override
                    protected void doHandleResult(SparkResponse<Listing> responseData) {
                        // For example, a total of 42 becomes "42", which is both shown and cached
                        // for later restores.
                        String converted = "" + responseData.getResponseData().getPagination().getTotalRows();
                        eventViewHolder.getCountView().setText(converted);
                        eventViewHolder.setCountValue(converted);
                        done();
                    }

                    @Override
                    protected void callFailed(Throwable error) {
                        // Show the error text in place of the count
                        if (HotSheetFragment.this.getActivity() != null
                                && !HotSheetFragment.this.getActivity().isFinishing()) {
                            eventViewHolder.getCountView().setText(
                                    HotSheetFragment.this.getActivity().getString(R.string.hot_sheet_count_error));
                            // "-1" marks a failed row; restoreEventViews leaves the error text in
                            // place instead of writing "-1", and navToListings treats it as having
                            // no results.
                            eventViewHolder.setCountValue("-1");
                        }
                        // Runs on both outcomes so the spinner is always replaced by the count
                        // view once the call ends.
                        done();
                    }

                    @Override
                    protected void apiFailure(ApiError error) {
                        // Override the default so that we can suppress notification of the
                        //   error if the user is not on this page
                        if (!NavUtil.isCurrentTab(TabHolder.HOT_SHEET)) {
                            // The flag makes the next switch to this tab force a reload, so the
                            // failure can be reported while the tab is visible.
                            HotSheetFragment.this.suppressedError = true;
                        } else {
                            super.apiFailure(error);
                        }
                    }

                    private void done() {
                        eventViewHolder.getCountView().setVisibility(View.VISIBLE);
                        eventViewHolder.getProgressBar().setVisibility(View.GONE);
                    }
                });
            } else {
                // For a failed row, the error text already in the reused view stays, so "-1" is
                // never displayed.
                if (!"-1".equals(eventViewHolder.getCountValue())) {
                    eventViewHolder.getCountView().setText(eventViewHolder.getCountValue());
                }
                eventViewHolder.getCountView().setVisibility(View.VISIBLE);
                eventViewHolder.getProgressBar().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bundles one event row's views with its event, its last count as text ("" if never loaded,
     * "-1" after a failure) and the filter used for that count.
     */
    private class EventViewHolder {
        private HotSheetEvent event;
        private ViewGroup eventView;
        private TextView titleView;
        private TextView countView;
        private ProgressBar progressBar;
        private String countValue;
        private String filter;

        public HotSheetEvent getEvent() {
            return event;
        }

        public void setEvent(HotSheetEvent event) {
            this.event = event;
        }

        public void setEventView(ViewGroup eventView) {
            this.eventView = eventView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getCountView() {
            return countView;
        }

        public void setCountView(TextView countView) {
            this.countView = countView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public String getCountValue() {
            return countValue;
        }

        public void setCountValue(String countValue) {
            this.countValue = countValue;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }
    }
}
