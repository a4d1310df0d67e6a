/*
 * Shows a contact's listing carts, or the user's own carts when the contact id is null, in an
 * ArrayAdapter that loads them from the API one page at a time as the list scrolls. fetchData sets
 * isRetrieving so only one request runs at a time, and doFetchData shows the progress bar, builds
 * the page, limit and filter options and sends the request. dataRetrieved stores the returned
 * pagination, clears the rows on a first page, appends the new carts and calls retrievalFinished,
 * which hides the bar and clears the flag. onScroll asks for the next page near the end of the
 * list while pagination reports more pages. setProgressBar must be called before any fetch,
 * because both doFetchData and retrievalFinished use the bar.
 */
package com.rentalio.flexmls.collections;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.events.ApiErrorHandler;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCollectionsAdapter extends ArrayAdapter<ListingCart> implements AbsListView.OnScrollListener {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseCollectionsAdapter.class);
    /**
     * How many items from the end of the list onScroll starts loading the next page.
     */
    private static final int FETCH_LIMIT = 5;

    /**
     * Layout id from the constructor. getView and dataRetrieved branch on it, and only
     * list_item_with_right_text and list_item_checkable produce a row view.
     */
    private final int resource;
    private final String contactId;
    /**
     * True from fetchData until retrievalFinished, so repeated scroll events do not start a second
     * request while one is running.
     */
    private boolean isRetrieving;
    /**
     * Pagination from the last response. Null means nothing has been fetched yet or
     * performFirstFetch reset it; moreDataAvailable then reports true and getTargetPage returns 1.
     */
    private ResponseData.Pagination pagination;

    /**
     * Search string of the previous request. doFetchData compares against it to decide whether to
     * restart at page 1, and onScroll reuses it for later pages.
     */
    private String oldSearchString;
    private ProgressBar progressBar;

    /**
     * Fragment that gets onApiError when it implements ApiErrorHandler and isHidden() returns
     * true.
     */
    protected Fragment parent;

    public BaseCollectionsAdapter(Context context, int resource, String contactId) {
        super(context, resource);
        this.resource = resource;
        this.contactId = contactId;
    }

    public void setParent(Fragment parent) {
        this.parent = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View output = null;
        if (resource == R.layout.list_item_with_right_text) {
            output = getViewWithTitleValue(position, convertView, parent);
        } else if (resource == R.layout.list_item_checkable) {
            output = getViewCheckable(position, convertView, parent);
        } else {
            // Any other layout is logged and getView returns null.
            Log.e(LOG_TAG, "CollectionsAdapter does not support this cell layout");
        }

        return output;
    }

    private View getViewWithTitleValue(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // New rows are inflated once, with the left icon set and both TextViews cached in a
        // ViewHolder tag. Recycled rows reuse the holder and only get new text.
        if (null == convertView) {
            convertView = vi.inflate(R.layout.list_item_with_right_text, parent, false);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            Drawable drawable = parent.getResources().getDrawable(R.drawable.portal_collections_icons_custom);

            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            holder.valueView = (TextView) convertView.findViewById(R.id.right_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ListingCart item = getItem(position);
        holder.titleView.setText(item.getName());
        holder.valueView.setText(String.format("%d", item.getListingCount()));

        return convertView;
    }

    private View getViewCheckable(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_checkable, parent, false);
        }

        // The whole row is cast, so the root of the checkable layout must itself be a
        // CheckedTextView.
        CheckedTextView textView = (CheckedTextView) convertView;
        ListingCart item = getItem(position);
        textView.setText(item.getName());

        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
        private TextView valueView;
    }

    private void doFetchData(final String searchString) {

        // Tell the user we are loading.
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        // The context is cast to FragmentActivity, so the adapter must be created with one or this
        // cast throws.
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // A new search string restarts at page 1, while the same string asks for the page after
        // the last one received. Example: old "ab" with current page 2 requests page 3 for "ab"
        // and page 1 for "abc".
        final boolean isStartQuery = !searchString.equals(oldSearchString);

        Map<String, String> options = new HashMap<String, String>(FETCH_LIMIT);
        options.put("_page", isStartQuery ? "1" : String.valueOf(getTargetPage()));
        options.put("_pagination", "1");
        options.put("_limit", String.valueOf(25));
        // A null or empty search sends no filter. Otherwise the filter matches names that start
        // with the escaped search text.
        if (!Strings.isNullOrEmpty(searchString)) {
            options.put("_filter", String.format("Name Eq '%s*'", ApiUtil.escapeFilterValue(searchString)));
        }

        // Recorded before the request completes, so the next call compares against it even when
        // this request fails.
        oldSearchString = searchString;

        if (null != contactId) {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getCartsForContact(contactId, options)) {
                @Override
                protected void doHandleResult(SparkResponse<ListingCart> result) {
                    ResponseData<ListingCart> data = result.getResponseData();
                    dataRetrieved(data.getResults(), data.getPagination());
                }

                @Override
                protected void callFailed(Throwable t) {
                    // A transport failure only hides the bar and clears the flag. Rows and
                    // pagination stay as they were, so a later scroll retries the same page.
                    retrievalFinished();
                }

                @Override
                public void apiFailure(ApiError error) {
                    // Errors go to the parent fragment only when it handles them and the adapter
                    // counts as hidden; otherwise the default BaseCallback handling runs.
                    if (parent instanceof ApiErrorHandler && isHidden()) {
                        ((ApiErrorHandler) parent).onApiError();
                    } else {
                        super.apiFailure(error);
                    }
                }
            });
        } else {
            // Without a contact the user's own carts are fetched, with the same options and the
            // same error handling.
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getCarts(options)) {
                @Override
                protected void doHandleResult(SparkResponse<ListingCart> result) {
                    ResponseData<ListingCart> data = result.getResponseData();

                    dataRetrieved(data.getResults(), data.getPagination());
                }

                @Override
                protected void callFailed(Throwable t) {
                    retrievalFinished();
                }

                @Override
                public void apiFailure(ApiError error) {
                    if (parent instanceof ApiErrorHandler && isHidden()) {
                        ((ApiErrorHandler) parent).onApiError();
                    } else {
                        super.apiFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Checks if the end of the list has been reached and if so attempts to fetch more data.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible item is within FETCH_LIMIT items of the end.
        // Example: with 25 items, first visible 12 and 8 visible, 12 + 8 = 20 >= 25 - 5.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - FETCH_LIMIT) && (moreDataAvailable() && !isRetrieving)) {
            // Continues the previous search; nullToEmpty covers the case where no fetch has run
            // yet.
            fetchData(Strings.nullToEmpty(oldSearchString));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void performFirstFetch() {
        // Reset pagination so the fetch starts from the first page.
        pagination = null;

        // Example: after an empty search, fetching "" again is not a new query, but with
        // pagination null getTargetPage still yields page 1. It does nothing while a request is
        // running.
        fetchData();
    }

    /**
     * Fetches data only if nothing has been fetched yet.
     */
    public void performFirstFetchIfNecessary() {
        // Does nothing once any response has set pagination.
        if (!hasPagination()) {
            fetchData();
        }
    }

    private void dataRetrieved(List<ListingCart> carts, ResponseData.Pagination pagination) {
        this.pagination = pagination;

        // A first page, or a response without pagination, replaces the rows, and later pages
        // append. Example: page 1 leaves 25 rows and page 2 brings that to 50.
        if (!hasPagination() || pagination.getCurrentPage() <= 1) {
            clear();
        }

        if (resource == R.layout.list_item_checkable) {
            // The checkable list leaves out carts whose names match a VOWPortalCart.
            addAll(CartUtil.filterVowCarts(carts));
        } else {
            addAll(carts);
        }

        retrievalFinished();
    }

    protected void retrievalFinished() {
        // Reached on success and on transport failure, so the next fetch is allowed again.
        progressBar.setVisibility(View.GONE);
        isRetrieving = false;
    }

    private int getTargetPage() {
        // The page after the current one, or 1 when nothing has been fetched or the current page
        // is not positive.
        if (pagination != null && pagination.getCurrentPage() > 0) {
            return pagination.getCurrentPage() + 1;
        }
        return 1;
    }

    private boolean hasPagination() {
        return pagination != null;
    }

    private boolean moreDataAvailable() {
        // Example: total 3 and current 3 gives false, so scrolling stops fetching; nothing fetched
        // yet gives true.
        return !hasPagination() || pagination.getTotalPages() > pagination.getCurrentPage();
    }

    private void fetchData() {
        fetchData("");
    }

    public void fetchData(String searchString) {
        // The call is ignored while a request is running, and its search string is dropped.
        if (!isRetrieving) {
            // Set this so we don't double load.
            isRetrieving = true;

            doFetchData(searchString);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * The base adapter never counts as hidden, so API errors use the default handling unless a
     * subclass overrides this.
     */
    protected boolean isHidden() {
        return false;
    }
}
