/*
 * Shows the Collections screen: a list of all carts, a header row for the selected collection, and
 * a progress bar and touch blocker that cover the list while a cart loads. The adapter is created
 * on attach with no contact id and wired to the progress bar and list in onCreateView. It is
 * refetched from page 1 each time the fragment is shown again after being hidden. Tapping a cart
 * fetches it with its listing ids and opens the results screen filtered to the first 25 of them.
 * Tapping the header opens results for the selected collection, but only while it has listings.
 * Both paths reset the current tab's results helper before navigating.
 */
package com.rentalio.flexmls.collections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;

import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartsFragment extends NavFragment {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC VARS
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String LOG_TAG = GeneralUtil.logTagForClass(CartsFragment.class);

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAttach(Activity activity) {
        // The adapter is made here so it exists before onCreateView gives it the progress bar. A
        // null contact id makes it load all carts, and the title/value layout shows each cart's
        // listing count.
        super.onAttach(activity);
        // Create the adapter
        cartsAdapter =  new CartsAdapter(activity, R.layout.list_item_with_right_text, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies the list, the progress bar and a touch blocker view that is
        // shown and hidden together with the bar.
        ViewGroup listViewVG = (ViewGroup)inflater.inflate(R.layout.list_with_progress_bar, container, false);
        progressBar = (ProgressBar)listViewVG.findViewById(R.id.progress_bar);
        touchBlocker = listViewVG.findViewById(R.id.touch_blocker);
        cartsAdapter.setProgressBar(progressBar);
        // Set up the list view
        listView = (ListView)listViewVG.findViewById(R.id.list_view);
        // Create the header
        View listHeaderView = createHeaderView(inflater, listView);
        // The header is added before setAdapter. parent.getItemAtPosition in the click handler
        // goes through the list's header-aware adapter, so positions map to carts past the header.
        listView.addHeaderView(listHeaderView);
        // Adjustments
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressed_flexmls);
        // Hook up our data - do this last
        listView.setAdapter(cartsAdapter);
        // Because the adapter is also the scroll listener, scrolling near the end of the list
        // loads the next page of carts.
        listView.setOnScrollListener(cartsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The overlay stays up until the request fails or the fragment is shown again through
            // onHiddenChanged, so further taps cannot start more requests while one is loading.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Enable progress bar
                blockTouch(true);
                // Retrieve the listing cart that was clicked
                final ListingCart listingCartNoListingIds =
                        (ListingCart)parent.getItemAtPosition(position);
                // Retrieve the cart with the listing ids embedded
                FlexMlsServiceFactory.instance().getEmissaryApiService().getCart(
                        listingCartNoListingIds.getId(),
                        new Callback<SparkResponse<ListingCart>>() {
                            // The first result is taken as the cart, and only its first 25 listing
                            // ids go into the filter. For example, a cart of 40 listings opens
                            // results for its first 25.
                            @Override
                            public void success(
                                    SparkResponse<ListingCart> listingCartSparkResponse,
                                    Response response
                            )
                            {
                                // Retrieve the cart
                                ListingCart cart =
                                        listingCartSparkResponse.getResponseData().getResults().get(0);
                                // Retrieve the listing ids
                                List<String> listingIds = cart.getListingIds();
                                // Set the simple filter string
                                String filter = ApiUtil.getInstance().fieldEqualsValueList(
                                        StandardFieldName.ListingKey.name(),
                                        listingIds.subList(0, Math.min(25, listingIds.size())),
                                        "'",
                                        ","
                                );
                                // Nav to the actual view results screen
                                navToResultsView(filter, cart.getName(), SearchFilterOrigin.COLLECTION);
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                // Disable progress bar
                                blockTouch(false);
                                // Handle error
                                ApiUtil.getInstance().handleRetrofitError(getActivity(), error);
                            }
                        }
                );
            }
        });
        // Done
        return listViewVG;
    }

    /**
     * The progress bar and touch blocker are always shown or hidden together.
     */
    private void blockTouch(boolean block) {
        int visibility = block ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        touchBlocker.setVisibility(visibility);
    }

    /**
     * Stores the header's checked text view and count view in fields that onHiddenChanged later
     * updates. The header is inflated against the list for its layout parameters but not attached;
     * onCreateView adds it as a list header.
     */
    private View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the header
        View v = inflater.inflate(R.layout.collection_selected_header, container, false);
        // Set up the layout as the pseudo button view
        ViewGroup selectedCollectionVG = (ViewGroup)v.findViewById(R.id.selected_collection_layout);
        // Retrieve the main view holder, checked text view and text view
        selectedCollectionCheckedTextView = (CheckedTextView)v.findViewById(R.id.selected_collection_title);
        selectedCollectionCountTextView = (TextView)v.findViewById(R.id.selected_collection_count);
        // Set a listener on the click of the pseudo button
        selectedCollectionVG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the header is unchecked, which onHiddenChanged sets whenever
                // the selected collection's count is zero.
                if (selectedCollectionCheckedTextView.isChecked()) {
                    String filter = SelectedCollection.getInstance().getFilter();
                    navToResultsView(filter, getString(R.string.selected), SearchFilterOrigin.SELECTED_CART);
                }
            }
        });
        // Done
        return v;
    }

    /**
     * Resets the current tab's helper and sets empty status and type lists before applying the
     * simple filter. It then sorts by "+CurrentPrice" (char '+' concatenated with the field name)
     * and records the filter's origin before switching to ResultsFragment.
     */
    private void navToResultsView(String filter, String title, SearchFilterOrigin searchFilterOrigin) {
        // Retrieve the view results helper
        ViewResultsHelper viewResultsHelper =
                ViewResultsHelperFactory.getInstance().getHelperForCurrentTab();
        // Reset it's members
        viewResultsHelper.reset();
        // Set the title
        viewResultsHelper.setFilterTitle(title);
        // Set the empty filter items
        viewResultsHelper.setSelectedPropertyStatuses(new LinkedList<String>());
        viewResultsHelper.setSelectedPropertyTypes(new LinkedList<String>());
        // Set the simple filter
        viewResultsHelper.setSimpleFilterString(filter);
        // Set default sort order for collections filtering
        viewResultsHelper.setSortOrder('+' + StandardFieldName.CurrentPrice.name());
        // Set search filter origin
        viewResultsHelper.setFilterOrigin(searchFilterOrigin);
        // Navigate to the results fragment view
        NavManager.instance().updateNav(ResultsFragment.class);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs each time the fragment becomes visible again after being hidden, including
        // after returning from the results screen.
        if (!hidden) {
            // Disable the progress bar and allow touch
            blockTouch(false);
            // Set the current status of selected collection count
            int selectedCount = SelectedCollection.getInstance().getCount();
            boolean hasSelectedListings = selectedCount > 0;
            // The header is checked exactly when the selected collection has at least one listing,
            // which enables its click handler.
            selectedCollectionCheckedTextView.setChecked(hasSelectedListings);
            // Set the count test
            selectedCollectionCountTextView.setText("" + selectedCount);
            // Set the visibility for the count text
            if (hasSelectedListings) {
              selectedCollectionCountTextView.setVisibility(View.VISIBLE);
            } else {
              selectedCollectionCountTextView.setVisibility(View.GONE);
            }
            // Refetch the carts starting from the first page
            cartsAdapter.performFirstFetch();
            listView.setSelection(0);
        }
    }

    @Override
    public void onResume() {
      super.onResume();
      // Fetches only if no page is loaded yet. Refetching when the fragment is shown again after
      // being hidden happens in onHiddenChanged instead.
      cartsAdapter.performFirstFetchIfNecessary();
    }

    @Override
    public String getTitle() {
        return getString(R.string.collections);
    }

    @Override
    public boolean isSubFragment() {
        return false;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private ProgressBar progressBar;
    private View touchBlocker;
    private ListView listView;
    private CartsAdapter cartsAdapter;
    private CheckedTextView selectedCollectionCheckedTextView;
    private TextView selectedCollectionCountTextView;
}
