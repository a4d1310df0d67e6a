/*
 * Full-screen dialog listing one contact's collections, which it loads on resume and again when a
 * results view closes. fetchCollections fills a ContactCollectionsAdapter and also records the
 * contact id and the carts in the shared ContactCartHelper. Tapping a non-empty collection reloads
 * that one cart, copies its listing ids into the helper's cart with the same id, marks it as the
 * showing cart, and opens ResultsFragment with a cart filter. Tapping the hidden row opens
 * HiddenContactCollectionsFragment with the grouped carts. Each network call puts up a progress
 * dialog, which both success and failure take down.
 */
package com.rentalio.flexmls.collections;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.collections.hidden.HiddenContactCollectionsFragment;
import com.rentalio.flexmls.events.BusEvent;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ContactCollectionsFragment extends FullScreenDialog {

    private static final String PROGRESS_TAG = "contact_collections_fragment_progress_bar";
    public static final String LOG_TAG = GeneralUtil.logTagForClass(ContactCollectionsFragment.class);
    private static final String ARG_CONTACT_ID = "contact_id";
    private static final String ARG_TITLE = "title";

    private Toolbar toolbar;
    private String contactId;
    private String title;

    private ContactCollectionsAdapter carts;

    /**
     * The contact id and title travel as fragment arguments and are also put into the saved state,
     * so onCreateView can read them from either one through getArgs.
     */
    public static ContactCollectionsFragment newInstance(String contactId, String title) {
        ContactCollectionsFragment fragment = new ContactCollectionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTACT_ID, contactId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CONTACT_ID, contactId);
        outState.putString(ARG_TITLE, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.contact_collections_fragment, container, false);
        Bundle arguments = getArgs(savedInstanceState);
        // These fields must be set here, before initToolbar reads title and before onResume
        // fetches with contactId.
        contactId = arguments.getString(ARG_CONTACT_ID);
        title = arguments.getString(ARG_TITLE);
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressable_selector);
        carts = new ContactCollectionsAdapter(root.getContext(), R.layout.list_item_with_right_text);
        listView.setAdapter(carts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListingCartItem item = (ListingCartItem) parent.getItemAtPosition(position);
                // Rows with no listings do nothing, except the hidden row, whose count is always
                // -1 and which is let through.
                if (item.getCount() < 1) {
                    if (!(item instanceof HiddenItem)) {
                        return;
                    }
                }
                if (item instanceof HiddenItem) {
                    HiddenItem hiddenItem = (HiddenItem) item;
                    HiddenContactCollectionsFragment.newInstance(contactId, hiddenItem.getCarts())
                            .show(getFragmentManager());
                    return;
                }
                // The progress dialog stays up until the call succeeds or fails; both paths take
                // it down.
                blockTouch(true);
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(
                        FlexMlsServiceFactory.instance().getEmissaryApiService()
                                .getCartForContact(contactId, item.getCart().getId())) {
                    @Override
                    protected void doHandleResult(SparkResponse<ListingCart> listingCartSparkResponse) {
                        blockTouch(false);
                        // Only the first result is used, since the call asks for a single cart by
                        // id.
                        ListingCart cart = listingCartSparkResponse.getResponseData().getResults().get(0);
                        ContactCartHelper helper = ContactCartHelperFactory.getInstance().getHelper();
                        helper.setShowingCartId(cart.getId());
                        // The fresh listing ids are written onto the helper's copy of the same
                        // cart, so the helper's carts stay current.
                        for (ListingCart concordantCart : helper.getListingCarts()) {
                            if (concordantCart.getId().equals(cart.getId())) {
                                concordantCart.setListingIds(cart.getListingIds());
                            }
                        }
                        String filter = String.format("%s %s '%s'", "ListingCart",
                                "Eq", cart.getId());
                        showCartResults(filter, item.getTitle());
                    }

                    @Override
                    protected void callFailed(Throwable t) {
                        blockTouch(false);
                    }
                });

            }
        });
        initToolbar(root);
        return root;
    }

    /**
     * The progress dialog is found by PROGRESS_TAG, so display and hide must use the same tag.
     */
    private void blockTouch(boolean block) {
        if (block) {
            ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the counts reflect any changes made while the dialog was
        // hidden.
        if (contactId != null) {
            fetchCollections();
        }
    }

    /**
     * Follows the member-collections path, but for the contact-collections origin. reset clears
     * any earlier results state, the status and type lists are emptied, and the sort is set to
     * +CurrentPrice. The same origin goes to both the helper factory and
     * ResultsFragment.createInstance.
     */
    private void showCartResults(String simpleFilter, String title) {
        ViewResultsHelper helper = ViewResultsHelperFactory.getInstance()
                .getHelperForOrigin(ResultsOrigin.CONTACT_COLLECTIONS);
        helper.reset();
        helper.setFilterTitle(title);
        helper.setSelectedPropertyStatuses(new LinkedList<>());
        helper.setSelectedPropertyTypes(new LinkedList<>());
        helper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
        helper.setSimpleFilterString(simpleFilter);
        String sort = "+" + StandardFieldName.CurrentPrice.name();
        helper.setSortOrder(sort);
        helper.setFilterOrigin(SearchFilterOrigin.COLLECTION);
        ResultsFragment.createInstance(ResultsOrigin.CONTACT_COLLECTIONS).show(getFragmentManager());
    }

    @Override
    @Subscribe
    public void onEvent(BusEvent event) {
        // A results-view exit triggers a refetch so that counts changed there are shown; every
        // other event goes to the superclass.
        switch (event) {
            case RESULTS_VIEW_EXIT:
                if (contactId != null) {
                    fetchCollections();
                }
                return;
            default:
                super.onEvent(event);
        }
    }

    private void fetchCollections() {
        blockTouch(true);
        Map<String, String> options = new HashMap<String, String>(1);
        // The request asks for at most 25 carts.
        options.put("_limit", String.valueOf(25));
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService()
                        .getCartsForContact(contactId, options)) {
            @Override
            protected void doHandleResult(SparkResponse<ListingCart> listingCartSparkResponse) {
                List<ListingCart> carts = listingCartSparkResponse.getResponseData().getResults();
                for (ListingCart cart : carts) {
                }
                // The same carts list goes both to the adapter and to the helper, where the
                // cart-click path later looks carts up by id.
                ContactCollectionsFragment.this.carts.setListingCarts(carts);
                blockTouch(false);
                ContactCartHelper helper = ContactCartHelperFactory.getInstance().getHelper();
                helper.setContactId(contactId);
                helper.setListingCarts(carts);
            }

            @Override
            protected void callFailed(Throwable t) {
                blockTouch(false);
            }
        });
    }

    /**
     * Setup runs only while the toolbar field is null. The navigation icon dismisses the dialog,
     * and the title comes from the arguments read in onCreateView.
     */
    private void initToolbar(View root) {
        if (toolbar == null) {
            Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            this.toolbar = toolbar;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            toolbar.setTitle(title);
        }
    }
}
