/*
 * Shows the listing carts belonging to one contact and opens a results screen for the cart that is
 * tapped. The contact id and title come from the fragment arguments and are kept through saved
 * state. fetchCollections loads up to 25 carts into a PortalCartsAdapter and stores them, with the
 * contact id, on the ViewResultsHelper for this fragment's tab. A tap fetches that cart's listing
 * ids, copies them onto the matching stored cart, and passes a ListingKey filter to
 * showCartResults, which sets up the current tab's helper and navigates to ResultsFragment.
 * blockTouch wraps each request with a progress dialog.
 */
package com.rentalio.flexmls.collections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.common.ProgressBarDialog;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactCartsFragment extends NavFragment {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(ContactCartsFragment.class);
    /**
     * Id of the contact whose carts are listed. It is sent with both cart requests, and while it
     * is null onHiddenChanged does not fetch.
     */
    private String contactId;
    private String title;
    /**
     * Adapter behind the list. It is created in onCreateView and refilled each time
     * fetchCollections succeeds.
     */
    private PortalCartsAdapter carts;
    /**
     * Dialog shown by blockTouch(true) and dismissed by the next blockTouch(false); only the most
     * recent dialog is held.
     */
    private ProgressBarDialog progressBarDialog;

    /**
     * Writes the same two keys that onCreate reads from the arguments, so onCreateView can restore
     * them after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact_id", contactId);
        outState.putString("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArgs();
        // Bundle.getString returns null for a missing key, so a missing "contact_id" leaves
        // contactId null.
        contactId = args.getString("contact_id");
        title = args.getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup listViewVG = (ViewGroup) inflater.inflate(R.layout.simple_list, container, false);

        // Carts are fetched here only when restoring saved state; otherwise onHiddenChanged
        // fetches them when the fragment is shown again.
        if (savedInstanceState != null) {
            contactId = savedInstanceState.getString("contact_id");
            title = savedInstanceState.getString("title");
            fetchCollections();
        }

        ListView listView = (ListView) listViewVG.findViewById(R.id.list_view);
        // Single choice mode together with the pressed selector highlights the tapped row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressed_flexmls);
        carts = new PortalCartsAdapter(container.getContext(), R.layout.list_item_with_right_text);
        listView.setAdapter(carts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the progress dialog while the cart request runs; both callbacks below
                // dismiss it before doing anything else.
                blockTouch(true);
                final ListingCartItem listingCartItem = (ListingCartItem) parent.getItemAtPosition(position);
                FlexMlsServiceFactory.instance().getEmissaryApiService().getCartForContact(contactId, listingCartItem.getCart().getId(),
                        new Callback<SparkResponse<ListingCart>>() {
                            @Override
                            public void success(SparkResponse<ListingCart> listingCartSparkResponse, Response response) {
                                blockTouch(false);
                                // The first result of the single-cart response is taken as the
                                // tapped cart, now carrying its listing ids.
                                final ListingCart listingCartWithListingIds = listingCartSparkResponse.getResponseData().getResults().get(0);
                                // Uses the helper for this fragment's own tab, the one
                                // fetchCollections filled. It records the selected cart id and
                                // copies the fetched listing ids onto the stored cart with the
                                // same id.
                                ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(getBackStackEntry().getTab());
                                viewResultsHelper.setContactCartId(listingCartWithListingIds.getId());
                                for (ListingCart listingCart : viewResultsHelper.getListingCarts()) {
                                    if (listingCart.getId().equals(listingCartWithListingIds.getId())) {
                                        listingCart.setListingIds(listingCartWithListingIds.getListingIds());
                                    }
                                }
                                List<String> listingIds = listingCartWithListingIds.getListingIds();
                                // Builds a ListingKey filter from at most the first 25 ids, each
                                // quoted with ' and joined with commas. A cart with 40 ids filters
                                // on ids 0 to 24; one with 10 ids filters on all 10.
                                String filter = ApiUtil.getInstance().fieldEqualsValueList(StandardFieldName.ListingKey.name(), listingIds.subList(0, Math.min(25, listingIds.size())), "'", ",");
                                showCartResults(filter, listingCartItem.getTitle());
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                blockTouch(false);
                                ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                            }
                        });
            }
        });
        return listViewVG;
    }


    private void blockTouch(boolean block) {
        if (block) {
            progressBarDialog = DialogHelper.getInstance().showProgressBarDialog(getActivity());
        }
        else {
            progressBarDialog.dismiss();
        }
    }

    /**
     * Resets the current tab's helper so no earlier criteria remain. It empties the status and
     * type selections so only the listing-key filter applies, sets a "+CurrentPrice" sort order
     * and the COLLECTION origin, then navigates to ResultsFragment.
     */
    private void showCartResults(String filter, String title) {
        ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForCurrentTab();
        viewResultsHelper.reset();
        viewResultsHelper.setFilterTitle(title);
        viewResultsHelper.setSelectedPropertyStatuses(new LinkedList<String>());
        viewResultsHelper.setSelectedPropertyTypes(new LinkedList<String>());
        viewResultsHelper.setSimpleFilterString(filter);
        viewResultsHelper.setSortOrder("+" + StandardFieldName.CurrentPrice.name());
        viewResultsHelper.setFilterOrigin(SearchFilterOrigin.COLLECTION);
        NavManager.instance().updateNav(ResultsFragment.class);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the carts each time the fragment becomes visible, as long as a contact id is
        // known.
        if (!hidden && contactId != null) {
            fetchCollections();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSubFragment() {
        return true;
    }

    /**
     * Lists the contact's carts, fills the adapter, and stores the contact id and carts on the
     * helper for this fragment's tab.
     */
    private void fetchCollections() {
        blockTouch(true);
        Map<String, String> options = new HashMap<>(1);
        // The "_limit" option caps the request at 25 carts.
        options.put("_limit", String.valueOf(25));
        FlexMlsServiceFactory.instance().getEmissaryApiService().getCartsForContact(options, contactId,
                new Callback<SparkResponse<ListingCart>>() {
                    @Override
                    public void success(SparkResponse<ListingCart> listingCartSparkResponse, Response response) {
                        List<ListingCart> listingCarts = listingCartSparkResponse.getResponseData().getResults();
                        for (ListingCart cart : listingCarts) {
                        }
                        // setListingCarts clears and reorders the adapter rows before the dialog
                        // is dismissed.
                        carts.setListingCarts(listingCarts);
                        blockTouch(false);
                        // The item click handler later updates these same stored cart objects with
                        // their listing ids.
                        ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(getBackStackEntry().getTab());
                        viewResultsHelper.setContactId(contactId);
                        viewResultsHelper.setListingCarts(listingCarts);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Errors are reported against the application's main activity rather than
                        // getActivity(); the dialog is then dismissed.
                        ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                        blockTouch(false);
                    }
                });
    }
}
