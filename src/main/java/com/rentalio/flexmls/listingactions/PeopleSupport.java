package com.rentalio.flexmls.listingactions;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.List;

/**
 * Helper class to bring a bit better management of the scrolling results
 *
 */
abstract class PeopleSupport<T> implements AbsListView.OnScrollListener {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(PeopleSupport.class);
    private static final int FETCH_LIMIT = 5;

    private boolean isRetrieving;
    private boolean searchPending;
    private ArrayAdapter<T> listAdapter;
    private ResponseData.Pagination pagination;
    private DialogFragment parent;
    private ProgressBar progressBar;
    private String searchText;

    protected PeopleSupport(DialogFragment parent, ArrayAdapter<T> listAdapter) {
        this.parent = parent;
        this.listAdapter = listAdapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // no-op
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
        // Fires once the last visible row is FETCH_LIMIT rows or fewer from the end. Example:
        // 30 items, first visible 20, 5 visible gives 25 >= 30 - 5.
        boolean shouldFetch = totalCount > 0 && firstVisible + visibleCount >= totalCount - FETCH_LIMIT;
        if (shouldFetch && moreDataAvailable() && !isRetrieving) {
            fetchData();
        }
    }

    final void shown() {
        // Fetch the first page only if nothing has been loaded yet
        if (!hasPagination()) {
            fetchData();
        }
    }

    /**
     * Page 2 or later is appended. A first page, page 0 or a null pagination replaces the list, so
     * a new search starts fresh.
     */
    protected void dataRetrieved(List<T> items, ResponseData.Pagination pagination) {
        this.pagination = pagination;

        if (hasPagination() && pagination.getCurrentPage() > 1) {
            listAdapter.addAll(items);
        } else {
            listAdapter.clear();
            listAdapter.addAll(items);
        }

        retrievalFinished();
    }

    /**
     * setProgressBar must have been called before any fetch, or this throws NullPointerException.
     */
    protected void retrievalFinished() {
        progressBar.setVisibility(View.GONE);
        isRetrieving = false;
        if (searchPending) {
            searchPending = false;
            pagination = null;
            fetchData();
        }
    }

    /**
     * No pagination, or page 0, asks for page 1. Otherwise it asks for the next page: current page
     * 3 gives 4.
     */
    protected int getTargetPage() {
        if (pagination == null || pagination.getCurrentPage() == 0) {
            return 1;
        } else {
            return pagination.getCurrentPage() + 1;
        }
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    protected DialogFragment getParent() {
        return parent;
    }

    private boolean hasPagination() {
        return pagination != null;
    }

    /**
     * Before the first response there is no pagination, so more data is assumed.
     */
    private boolean moreDataAvailable() {
        return !hasPagination() || pagination.getTotalPages() > pagination.getCurrentPage();
    }

    private void fetchData() {
        fetchData(searchText);
    }

    /**
     * searchText is stored even while a fetch is running, so later scroll fetches use the newest
     * text. A call made while busy runs as a fresh search once the running fetch finishes.
     */
    public void fetchData(String searchText) {
        this.searchText = searchText;

        if (!isRetrieving) {
            isRetrieving = true;
            showProgressBar();
            doFetchData(searchText);
        } else {
            searchPending = true;
        }
    }

    /**
     * Needs the parent dialog to be attached, since getActivity() returns null once detached.
     */
    private void showProgressBar() {
        getParent().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressBar().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Implementations must end with dataRetrieved or retrievalFinished. Otherwise isRetrieving
     * stays true and no later fetch runs.
     */
    protected abstract void doFetchData(String searchText);
}
