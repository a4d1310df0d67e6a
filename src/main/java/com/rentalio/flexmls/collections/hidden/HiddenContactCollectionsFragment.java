/*
 * Shows a full-screen list of a contact's hidden collections and opens the listings of the row
 * that is tapped. The contact id and carts come in as arguments from newInstance, are written
 * again when state is saved, and are read back in onCreateView before the adapter is filled.
 * Tapping a non-empty row fetches that cart from the server behind a progress dialog and copies
 * its listing ids into the shared ContactCartHelper. It then builds a filter from at most 100 of
 * those ids and opens a results screen.
 */
package com.rentalio.flexmls.collections.hidden;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.collections.ListingCartItem;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.listingactions.ContactCartHelper;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HiddenContactCollectionsFragment extends FullScreenDialog {
    public static final String LOG_TAG = GeneralUtil.logTagForClass(HiddenContactCollectionsFragment.class);

    /**
     * The progress dialog is shown under this tag and later found by it again to be hidden.
     */
    private static final String PROGRESS_TAG = "hidden_contact_collections_fragment_progress_bar";

    private Toolbar toolbar;

    private HiddenContactCollectionsAdapter carts;
    /**
     * Carts given by the caller, kept so they can be saved with the state and applied again when
     * the dialog is shown.
     */
    private List<ListingCart> listingCarts;
    private String contactId;

    public HiddenContactCollectionsFragment() {
        super();
    }

    public static HiddenContactCollectionsFragment newInstance(String contactId, List<ListingCart> listingCarts) {
        HiddenContactCollectionsFragment fragment = new HiddenContactCollectionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contactId);
        // The list is copied because the bundle only stores parcelable lists as an ArrayList.
        bundle.putParcelableArrayList("listing_carts", new ArrayList<ListingCart>(listingCarts));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact_id", contactId);
        // Uses the same keys as newInstance, so onCreateView reads either bundle the same way.
        outState.putParcelableArrayList("listing_carts", new ArrayList<ListingCart>(listingCarts));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.contact_collections_fragment, container, false);

        // Both fields must be set before populateModel, which hands listingCarts to the adapter.
        Bundle bundle = getArgs(savedInstanceState);
        contactId = bundle.getString("contact_id");
        listingCarts = bundle.getParcelableArrayList("listing_carts");
        carts = new HiddenContactCollectionsAdapter(view.getContext(), R.layout.list_item_with_right_text);
        populateModel();

        ListView catsChooser = (ListView) view.findViewById(R.id.list_view);
        catsChooser.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        catsChooser.setSelector(R.drawable.pressable_selector);
        catsChooser.setAdapter(carts);
        catsChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final ListingCartItem cartItem = (ListingCartItem) parent.getItemAtPosition(position);

                // Rows with a count below 1, including -1, are ignored, so an empty collection
                // starts no request and no progress dialog.
                if (cartItem.getCount() < 1) {
                    return;
                }

                // The progress dialog covers the screen until the call ends, and both the result
                // handler and the failure handler hide it again.
                blockTouch(true);

                CallExecutor.getInstance().executeCall(
                        new BaseCallback<SparkResponse<ListingCart>>(
                                FlexMlsServiceFactory.instance().getEmissaryApiService().getCartForContact(
                                        contactId, cartItem.getCart().getId()
                                )) {
                            @Override
                            protected void doHandleResult(SparkResponse<ListingCart> result) {
                                blockTouch(false);

                                // Only the first result is used, since the request names a single
                                // cart by its id.
                                ListingCart cart = result.getResponseData().getResults().get(0);

                                ContactCartHelper contactCartsHelper
                                        = ContactCartHelperFactory.getInstance().getHelper();
                                // Marks the fetched cart as the one being shown. Every stored cart
                                // with the same id then gets its fresh listing ids, so the shared
                                // helper holds the current contents.
                                contactCartsHelper.setShowingCartId(cart.getId());

                                List<ListingCart> allCarts = contactCartsHelper.getListingCarts();
                                for (ListingCart storedCart : allCarts) {
                                    if (storedCart.getId().equals(cart.getId())) {
                                        storedCart.setListingIds(cart.getListingIds());
                                    }
                                }

                                List<String> unlimitedIds = cart.getListingIds();
                                // At most the first 100 ids are kept. For example, a cart of 250
                                // ids gives ids 0 to 99, and a cart of 30 keeps all 30.
                                unlimitedIds = unlimitedIds.subList(0, Math.min(100, unlimitedIds.size()));
                                // Turns the ids into a ListingKey filter string, passing a single
                                // quote and a comma for how the values are written.
                                String simpleFilter = ApiUtil.fieldEqualsValueList(StandardFieldName.ListingKey.name(),
                                        unlimitedIds, "'", ",");

                                // The tapped row's title becomes the title of the results.
                                showCartResults(simpleFilter, cartItem.getTitle());
                            }

                            @Override
                            protected void callFailed(Throwable caught) {
                                // This override only hides the progress dialog, so the row can be
                                // tapped again.
                                blockTouch(false);
                            }
                        }
                );
            }
        });

        initToolbar(view);

        return view;
    }

    private void blockTouch(boolean block) {
        if (block) {
            ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
        }
    }

    private void showCartResults(String simpleFilter, String title) {
        ViewResultsHelper resultsHelper =
                ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.CONTACT_COLLECTIONS);
        // The shared contact-collections helper is reset, and its status and type lists are
        // emptied, so leftover search criteria cannot narrow the cart's listings. Sorting is on
        // CurrentPrice with a plus prefix.
        resultsHelper.reset();
        resultsHelper.setFilterTitle(title);
        resultsHelper.setSelectedPropertyStatuses(new LinkedList<>());
        resultsHelper.setSelectedPropertyTypes(new LinkedList<>());
        resultsHelper.setSimpleFilterString(simpleFilter);
        resultsHelper.setSortOrder("+" + StandardFieldName.CurrentPrice.name());
        resultsHelper.setFilterOrigin(SearchFilterOrigin.COLLECTION);

        // The results screen is created for the same origin whose helper was just filled, so it
        // reads that helper's settings.
        ResultsFragment fragment = ResultsFragment.createInstance(ResultsOrigin.CONTACT_COLLECTIONS);
        fragment.show(getFragmentManager());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The adapter is refilled from the stored carts each time the dialog becomes visible
        // again.
        if (!hidden) {
            populateModel();
        }
    }

    private void populateModel() {
        carts.setListingCarts(listingCarts);
    }

    private void initToolbar(View view) {
        // The toolbar is wired only once: its navigation click dismisses the dialog, and its title
        // is the hidden-collections string.
        if (null == toolbar) {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            toolbar.setTitle(getString(R.string.collections_hidden));
        }
    }
}
