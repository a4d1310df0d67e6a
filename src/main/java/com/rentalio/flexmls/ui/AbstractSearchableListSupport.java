/*
 * Drives a searchable, paged list inside a fragment: createView wires a search box, a cancel label
 * and a ListView to this object, and subclasses do the actual loading in doFetchData. Typing
 * schedules a search one second after the last keystroke, the cancel label clears the box and
 * searches at once, and scrolling near the end asks for the next page. Each of these goes through
 * fetchData, whose isRetrieving flag allows one load at a time until dataRetrieved or
 * retrievalFinished clears it. dataRetrieved stores the returned pagination, which sets the next
 * page number and whether more pages exist.
 */
package com.rentalio.flexmls.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractSearchableListSupport<T> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(AbstractSearchableListSupport.class);

    /**
     * Quiet time after the last edit before a search runs; each new edit restarts it.
     */
    private static final long SEARCH_DELAY_MILLIS = 1000L;
    /**
     * How many rows from the end of the list the scroll position must reach before the next page
     * is requested.
     */
    private static final int FETCH_LIMIT = 5;

    /*
    In onCreate of the fragment you'll need to create one of these. Then in onCreateView you'll need
    to call createView to inflate and setup the view.
     */

    protected Fragment parent;

    private boolean multiChoice;
    protected ArrayAdapter<T> listAdapter;
    /**
     * Paging state of the latest response; null means nothing has loaded yet or a new search is
     * starting, so the next load targets page 1.
     */
    private ResponseData.Pagination pagination;
    /**
     * Set by fetchData and cleared only by retrievalFinished, so a subclass's doFetchData must end
     * in dataRetrieved or retrievalFinished, or no later fetch through fetchData will start.
     */
    private boolean isRetrieving = false;
    protected ListView listView;
    private ProgressBar progressBar;
    private EditText searchText;
    private TextWatcher textWatcher;
    /**
     * Holds the pending delayed search; created in the constructor so the first edit has a timer
     * to cancel.
     */
    private Timer timer;

    public AbstractSearchableListSupport(Fragment parent, ArrayAdapter<T> listAdapter) {
        this(parent, false, listAdapter);
    }

    public AbstractSearchableListSupport(Fragment parent, boolean multiChoice, ArrayAdapter<T> listAdapter) {
        this.parent = parent;
        this.multiChoice = multiChoice;
        this.listAdapter = listAdapter;
        this.timer = new Timer();
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.filterable_simple_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setChoiceMode(multiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressable_selector);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(textWatcher = new SearchTextWatcher());
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    UiUtil.showKeyboard(v.getContext(), v, 0, false);
                }
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.cancel_text_view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The watcher is detached so clearing the text doesn't also schedule a delayed
                    // search on top of the immediate fetch below.
                    searchText.removeTextChangedListener(textWatcher);
                    searchText.setText("");
                    // Reset so the empty search starts from page 1 and replaces the rows.
                    pagination = null;
                    fetchData();
                }
                finally {
                    // Reattached in finally so the search box keeps listening even if fetchData
                    // throws.
                    searchText.addTextChangedListener(textWatcher = new SearchTextWatcher());
                }
            }
        });

        return view;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible row of a filled list is FETCH_LIMIT rows or fewer before the
        // end. With 30 rows and 10 visible, that is from the first visible row 15 on. isRetrieving
        // stops repeat calls while a page loads.
        if(totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - FETCH_LIMIT && moreDataAvailable() && !isRetrieving) {
            fetchData();
        }
    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * Calls doFetchData directly rather than through fetchData, so isRetrieving is neither checked
     * nor set, and the adapter is emptied before any results arrive.
     */
    public void refresh() {
        pagination = null;
        listAdapter.clear();
        doFetchData(getCurrentSearchString());
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) { }

    protected abstract void showDetail(T item);
    protected abstract void doFetchData(String currentSearchString);
    protected abstract String[] getRecipient(T t);

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showDetail(listAdapter.getItem(position));
    }

    public String getCurrentSearchString() {
        return UiUtil.trim(searchText);
    }

    public void setCurrentSearchString(String s) {
        searchText.setText(s);
    }

    /**
     * Loads the first page only while no pagination is stored; showing again after a load keeps
     * the current rows.
     */
    public final void shown() {
        if(!hasPagination()) {
            fetchData();
        }
    }

    protected void dataRetrieved(List<T> tList, ResponseData.Pagination pagination) {
        this.pagination = pagination;
        // Page 1, or a response without pagination, replaces the rows; later pages append. For
        // example, page 1 with 20 items gives 20 rows, then page 2 with 20 more gives 40.
        if(hasPagination() && pagination.getCurrentPage() > 1) {
            listAdapter.addAll(tList);
        }
        else {
            listAdapter.clear();
            listAdapter.addAll(tList);
        }
        retrievalFinished();
    }

    protected void retrievalFinished() {
        progressBar.setVisibility(View.GONE);
        isRetrieving = false;
    }

    protected int getTargetPage() {
        // No pagination or a current page of 0 gives page 1; after page 3 it gives page 4.
        return pagination != null && pagination.getCurrentPage() != 0 ? pagination.getCurrentPage() + 1 : 1;
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    protected Fragment getParent() {
        return parent;
    }

    private boolean hasPagination() {
        return pagination != null;
    }

    private boolean moreDataAvailable() {
        // True before anything has loaded; with 5 total pages it turns false once the current page
        // is 5.
        return !hasPagination() || pagination.getTotalPages() > pagination.getCurrentPage();
    }

    private void fetchData() {
        fetchData(null);
    }

    private void fetchData(String searchString) {
        // A null argument means use the search box text; text passed from the watcher is trimmed
        // here as well.
        searchString = searchString == null ? getCurrentSearchString() : searchString;
        searchString = searchString.trim();
        if(!isRetrieving) {
            isRetrieving = true;
            try {
                // The scroll listener is removed so onScroll cannot fire from inside doFetchData,
                // and restored in finally even if doFetchData throws.
                listView.setOnScrollListener(null);
                doFetchData(searchString);
            }
            finally {
                listView.setOnScrollListener(this);
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

        @Override public void afterTextChanged(final Editable s) {
            // A cancelled java.util.Timer cannot schedule again, so the old one is cancelled to
            // drop the pending search and replaced; only the last edit within the delay triggers a
            // search.
            timer.cancel();
            timer.purge();

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's background thread, so the fetch is posted to
                    // the activity's UI thread, and skipped when there is no activity or it is
                    // finishing.
                    if(getParent() == null) return;
                    Activity activity = getParent().getActivity();
                    if(activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pagination = null;
                                fetchData(s.toString());
                            }
                        });
                    }
                }
            }, SEARCH_DELAY_MILLIS);
        }

        /**
         * Drops any pending delayed search; the timer then stays unusable until afterTextChanged
         * creates a new one.
         */
        protected void cancel() {
            timer.cancel();
            timer.purge();
        }
    }
}
