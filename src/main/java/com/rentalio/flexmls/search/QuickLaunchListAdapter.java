/*
 * Turns the text typed in a quick-launch box into a debounced API search and flattens the
 * categorized results into one list of header rows and item rows for a ListView. setUserText
 * replaces the pending timer and schedules performSearch. performSearch sends one of two calls,
 * depending on whether the text has at least two characters. Both success and failure go to
 * setQuickLaunchResponse, which rebuilds qlInfos and notifies the list. getItemViewType and
 * getView use ItemViewType to map each row to a header, one-line or two-line layout, and view
 * recycling relies on that mapping.
 */
package com.rentalio.flexmls.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.DataResponse;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.QuickLaunchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class QuickLaunchListAdapter extends BaseAdapter {
    /**
     * Used both to resolve category and no-results strings and to inflate row layouts.
     */
    private final Context context;

    /**
     * Flat list of rows in which each category header comes right before its items; it is cleared
     * and refilled on every response.
     */
    private List<QuickLaunchResponse.QLInfo> qlInfos;
    /**
     * Replaced on every setUserText, because a java.util.Timer that has been cancelled cannot
     * schedule new tasks.
     */
    private Timer timer;
    /**
     * Never null once setUserText has run. It is read on the timer thread by performSearch and
     * again when the response is applied.
     */
    private String userText;

    private static final String SEARCH_TIMER_NAME = "SearchTimer";
    private static final String LOG_TAG = "QuickLaunchListAdapter";
    /**
     * Must equal the number of ItemViewType constants, since getItemViewType returns their
     * ordinals 0 to 2.
     */
    private static final int VIEW_COUNT = 3;
    private static final long SEARCH_TIMER_DELAY_MILLIS = 1500;

    public QuickLaunchListAdapter(Context context) {
        this.context =  context;
        qlInfos = new ArrayList<>();
        timer = new Timer(SEARCH_TIMER_NAME);
    }

    private void setQuickLaunchResponse(QuickLaunchResponse quickLaunchResponse) {
        // Rows from the previous search are dropped before any category is added.
        qlInfos.clear();

        // Runs before any of the category getters below are read.
        quickLaunchResponse.initResultCategoryLists();
        // The boolean |= still evaluates every addQLSearchInfoCategory call, so all non-empty
        // categories are added even after the first one returns true.
        boolean add = false;
        add |= addQLSearchInfoCategory(R.string.saved_search, quickLaunchResponse.getSavedSearches(false));
        add |= addQLSearchInfoCategory(R.string.start_new_search, quickLaunchResponse.getLanguageSearches());
        add |= addQLSearchInfoCategory(R.string.member, quickLaunchResponse.getMembers());
        add |= addQLSearchInfoCategory(R.string.contact, quickLaunchResponse.getContacts());
        add |= addQLSearchInfoCategory(R.string.office, quickLaunchResponse.getOffices());
        add |= addQLSearchInfoCategory(R.string.listings, quickLaunchResponse.getListings());
        add |= addQLSearchInfoCategory(R.string.quick_searches, quickLaunchResponse.getQuickSearches());
        add |= addQLSearchInfoCategory(R.string.draft_searches, quickLaunchResponse.getDraftSearches());

        // Taken only when all eight categories were null or empty. With text "ab" the rows become
        // the no-results row and then the recent searches; with text "a" only the recent searches
        // appear.
        if (!add) {
            if (userText.length() >= 2) {
                QuickLaunchResponse.QLInfo noResults = new QuickLaunchResponse.QLInfo();
                noResults.setName(context.getString(R.string.quick_launch_no_results));
                // Has no HEADER type and a category outside the two-line set, so it is drawn as a
                // one-line row.
                noResults.setCategory("NO_RESULTS");
                qlInfos.add(noResults);
            }
            addQLSearchInfoCategory(R.string.recent_searches, quickLaunchResponse.getRecentSearches(false));
        }

        // This is important because it calls getCount again
        notifyDataSetChanged();
    }

    /**
     * Returns false and adds nothing for a null or empty list. Otherwise it appends a header row
     * and then every item, so three members become four rows. The header copies the first item's
     * category.
     */
    private boolean addQLSearchInfoCategory(int categoryNameRId, List<QuickLaunchResponse.QLInfo> qlSearchInfoList) {
        boolean didAdd = false;
        if (qlSearchInfoList != null && qlSearchInfoList.size() > 0) {
            QuickLaunchResponse.QLInfo qlSearchInfo = new QuickLaunchResponse.QLInfo();
            qlSearchInfo.setCategory(qlSearchInfoList.get(0).getCategory());
            qlSearchInfo.setName(context.getString(categoryNameRId));
            // getViewTypeForQLInfo checks the type before the category, so this header is drawn as
            // a header even when its category, such as Member, would otherwise make it two-line.
            qlSearchInfo.setType(ItemViewType.HEADER.name());
            qlInfos.add(qlSearchInfo);
            qlInfos.addAll(qlSearchInfoList);
            didAdd = true;
        }
        return didAdd;
    }


    // Resets a timer; when the timer fires, it will send the API a request to quickLaunch
    public void setUserText(String userText) {
        // Null or empty text searches at once. Other text waits 1.5 s, and each new call cancels
        // the wait, so only the last text typed within that window is sent.
        long delay = 0;
        if (userText != null && userText.length() != 0) {
            delay = SEARCH_TIMER_DELAY_MILLIS;
        }
        timer.cancel();
        timer = new Timer(SEARCH_TIMER_NAME);
        // Null is stored as "" so the length checks in performSearch and setQuickLaunchResponse
        // cannot fail.
        this.userText = userText != null ? userText : "";
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the thread that called setUserText.
                performSearch();
            }
        };
        timer.schedule(task,delay);
    }

    private void performSearch() {
        // After a re-login the new data manager has no system info (the MLS id) until the login
        // stores it; the box asks again when it next gets the focus or its text changes.
        if (FlexMlsApplication.getInstance().getDataManager().getSystemInfo() == null) {
            return;
        }
        String selectedMlsIdsAsDelimitedList = FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIdsAsDelimitedList();
        Call<DataResponse<QuickLaunchResponse>> call;

        // Text shorter than two characters sends only the selected MLS ids. Longer text is passed
        // as both of the first two arguments.
        if (userText.length() < 2) {
            call = FlexMlsServiceFactory.instance().getEmissaryApiService().quickLaunchInit(selectedMlsIdsAsDelimitedList);
        } else {
            call = FlexMlsServiceFactory.instance().getEmissaryApiService().quickLaunch(userText, userText, selectedMlsIdsAsDelimitedList);
        }

        CallExecutor.getInstance().executeCall(new BaseCallback<DataResponse<QuickLaunchResponse>>(call) {
            @Override
            protected void doHandleResult(DataResponse<QuickLaunchResponse> dataResponse) {
                setQuickLaunchResponse(dataResponse.getResponseData());
            }

            @Override
            protected void callFailed(Throwable t) {
                // A failure rebuilds the rows from an empty QuickLaunchResponse, so results from
                // the previous search do not stay on screen.
                setQuickLaunchResponse(new QuickLaunchResponse());
            }
        });
    }


    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ItemViewType itemViewType = ItemViewType.getViewTypeForQLInfo(getItem(position));
        return itemViewType.ordinal();
    }

    @Override
    public int getCount() {
       return qlInfos.size();
    }

    @Override
    public QuickLaunchResponse.QLInfo getItem(int position) {
        return qlInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they do not identify the same row after a rebuild.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        TextView titleTextView = null;
        TextView descriptionTextView = null;

        // Chooses both the layout to inflate and which holder fields are filled below.
        ItemViewType viewType = ItemViewType.getViewTypeForQLInfo(this.getItem(position));

        // check to see if the reused view is null or not,
        // if is null then inflate the layout
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (viewType) {
                case HEADER:
                    // Header and one-line layouts are themselves TextViews, so the root view is
                    // cast directly.
                    convertView = inflater.inflate(R.layout.list_header, null);
                    titleTextView = (TextView) convertView;
                    break;
                case ONE_LINE:
                    convertView = inflater.inflate(R.layout.list_item, null);
                    titleTextView = (TextView) convertView;
                    break;
                case TWO_LINE:
                    convertView = inflater.inflate(R.layout.list_item_with_title_subtitle, null);
                    titleTextView = (TextView) convertView.findViewById(R.id.title);
                    descriptionTextView = (TextView) convertView.findViewById(R.id.subtitle);
                    break;
            }
        }

        // A recycled view already carries its holder. The ListView hands back only views of the
        // same type, so the holder fields match this layout; a fresh view has no tag, so the
        // references found above are stored.
        holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.titleTextView = titleTextView;
            holder.descriptionTextView = descriptionTextView;
            convertView.setTag(holder);
        }
        switch (viewType) {
            case HEADER:
                holder.titleTextView.setText(qlInfos.get(position).getName());
                break;
            case ONE_LINE:
                holder.titleTextView.setText(qlInfos.get(position).getName());
                break;
            case TWO_LINE:
                // Only two-line rows have a description view; for the other types
                // descriptionTextView stays null.
                holder.titleTextView.setText(qlInfos.get(position).getName());
                holder.descriptionTextView.setText(qlInfos.get(position).getDescription());
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView titleTextView;
        public TextView descriptionTextView;
    }

    protected enum ItemViewType {
        HEADER, ONE_LINE, TWO_LINE;
        /**
         * A HEADER type wins first. Six categories, such as ListingAddress or RecentSearch, give
         * TWO_LINE, and any other category, such as Contact, Office or NO_RESULTS, gives ONE_LINE.
         */
        public static ItemViewType getViewTypeForQLInfo(QuickLaunchResponse.QLInfo info) {
            if (HEADER.name().equals(info.getType())) {
                return HEADER;
            } else if (QuickLaunchResponse.QLInfoCategory.ListingNumber.name().equals(info.getCategory()) ||
                QuickLaunchResponse.QLInfoCategory.ListingAddress.name().equals(info.getCategory()) ||
                QuickLaunchResponse.QLInfoCategory.SavedSearch.name().equals(info.getCategory()) ||
                QuickLaunchResponse.QLInfoCategory.RecentSearch.name().equals(info.getCategory()) ||
                QuickLaunchResponse.QLInfoCategory.Member.name().equals(info.getCategory()) ||
                QuickLaunchResponse.QLInfoCategory.StartNewSearch.name().equals(info.getCategory())){
                return TWO_LINE;
            } else {
                return ONE_LINE;
            }
        }
    }




}
