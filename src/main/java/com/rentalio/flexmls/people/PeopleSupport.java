/*
 * Drives one searchable, paged People list: it inflates the search box, progress bar and list,
 * waits for a pause in typing before searching, and loads further pages as the list nears its end.
 * Subclasses build and send the request in doFetchData and report back through dataRetrieved or
 * retrievalFinished, which hide the progress bar and clear the retrieving flag. That flag lets
 * only one request run at a time. The pagination from the last success decides the next page
 * number, whether more pages exist, and whether a result replaces or extends the list.
 */
package com.rentalio.flexmls.people;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

abstract class PeopleSupport<T> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(PeopleSupport.class);

    private static final long SEARCH_DELAY_MILLIS = 1000;
    /**
     * How many rows from the end the list may get before the next page is requested.
     */
    private static final int FETCH_LIMIT = 5;

    private NavFragment parent;
    /**
     * Null until a request succeeds; shown and moreDataAvailable treat null as nothing loaded yet.
     */
    private ResponseData.Pagination pagination;

    private ArrayAdapter<T> listAdapter;

    private Timer timer;

    private ProgressBar progressBar;
    private EditText searchText;

    private boolean isRetrieving; // Flag indicating right now if we're retrieving data.

    protected PeopleSupport(NavFragment parent, ArrayAdapter<T> listAdapter) {
        this.parent = parent;
        this.listAdapter = listAdapter;

        timer = new Timer();
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.filterable_simple_list, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        ListView listView = (ListView) v.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressed_flexmls);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        searchText = (EditText) v.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Restart the delay so a search only runs once typing pauses
                timer.cancel();
                timer.purge();
                // A cancelled Timer cannot schedule again, so each keystroke replaces it; only the
                // last task within SEARCH_DELAY_MILLIS survives.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread; with no activity the fragment is not attached,
                        // so the search is dropped.
                        Activity activity = getParent().getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Fetching touches the progress bar and adapter, so it is moved to the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchData(s.toString());
                            }
                        });
                    }
                }, SEARCH_DELAY_MILLIS);
            }
        });

        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    GeneralUtil.showKeyboard(view.getContext(), view, 0, false);
                }
            }
        });

        return v;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 25 rows and 5 visible this fires once the first visible row reaches
        // 15 (15+5 = 25-5).
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - FETCH_LIMIT) && moreDataAvailable()) {
            if (!isRetrieving) {
                fetchData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showDetail(listAdapter.getItem(position));
    }

    String getCurrentSearchString() {
        return searchText.getText().toString().trim();
    }

    void setCurrentSearchString(String searchString) {
        searchText.setText(searchString);
    }

    /**
     * Loads only when no page has been received, so a failed first load is tried again the next
     * time the tab is shown.
     */
    final void shown() {
        if (!hasPagination()) {
            fetchData();
        }
    }

    protected void dataRetrieved(List<T> dataList, ResponseData.Pagination wasPagination) {
        pagination = wasPagination;

        // Page 2 onward appends to the list; page 1, or a response without pagination, replaces
        // it, as after a new search.
        if (hasPagination() && wasPagination.getCurrentPage() > 1) {
            listAdapter.addAll(dataList);
        } else {
            listAdapter.clear();
            listAdapter.addAll(dataList);
        }

        retrievalFinished();
    }

    protected void retrievalFinished() {
        progressBar.setVisibility(View.GONE);
        isRetrieving = false;
    }

    protected int getTargetPage() {
        // A current page of 3 gives 4; no pagination or page 0 gives 1.
        return (pagination != null && pagination.getCurrentPage() != 0) ? pagination.getCurrentPage() + 1 : 1;
    }

    protected ProgressBar getProgressBar() { return progressBar; }
    protected NavFragment getParent() { return parent; }

    private boolean hasPagination() {
        return pagination != null;
    }

    private boolean moreDataAvailable() {
        // True before the first load; a total of 4 with current page 4 gives false, which stops
        // scroll fetches.
        return !hasPagination() || pagination.getTotalPages() > pagination.getCurrentPage();
    }

    private void fetchData() {
        fetchData(null);
    }

    /**
     * Null means read the search box. While a request runs the call does nothing, and nothing is
     * queued for later.
     */
    private void fetchData(String atText) {
        if (atText == null) {
            atText = getCurrentSearchString();
        }

        atText = atText.trim();

        if (!isRetrieving) {
            isRetrieving = true;
            doFetchData(atText);
        }
    }

    /**
     * Implementations must end in dataRetrieved or retrievalFinished on every path, or
     * isRetrieving stays true and no later fetch runs.
     */
    protected abstract void doFetchData(String currentSearchString);

    protected abstract void showDetail(T data);
}
