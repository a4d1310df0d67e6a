/*
 * Base dialog fragment that offers actions on one listing or on a set of listing ids. The
 * factories put the listing, its ids, the remove flag and the results origin's ordinal into the
 * arguments. onCreate reads these back, and onSaveInstanceState writes the same keys so a
 * recreated dialog restores the same state. onCreateDialog inflates the layout and fills the
 * summary, then lets subclasses set up actions, add-to-collection and share around the built-in
 * remove button, and wires cancel. A successful removal is reported to the target fragment as
 * LISTING_REMOVED before the dialog closes.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListingActionsDialog extends BaseDialog {
    private final static String LOG_TAG = GeneralUtil.logTagForClass
            (BaseListingActionsDialog.class);
    /**
     * Null when the dialog is created from a list of ids, in which case the summary section is
     * hidden.
     */
    protected Listing listing;
    protected View rootView;
    /**
     * Only a request to allow removal; initRemoveFromCollection may still hide the button
     * depending on the results origin.
     */
    protected boolean allowRemoveAction;
    /**
     * Removal and its reported result use only the first id.
     */
    protected List<String> listingIds;
    /**
     * Crosses the Bundle as an ordinal and is rebuilt with values()[ordinal], so the written and
     * read values depend on the order of the enum's constants.
     */
    private ResultsOrigin resultsOrigin;

    public static ListingActionsDialog newInstance(Listing listing, ResultsOrigin spOrigin) {
        // Single-listing dialogs allow removal unless told otherwise.
        return newInstance(listing, spOrigin, true);
    }

    public static ListingActionsDialog newInstance(Listing listing,
                                                   ResultsOrigin spOrigin, boolean allowRemoveAction) {
        ListingActionsDialog fragment = new ListingActionsDialog();

        Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        // Even a single listing is stored as a one-element id list, so onCreate and
        // ListingCartManager can treat both factory forms alike.
        ArrayList<String> listingIds = new ArrayList<>(1);
        listingIds.add(listing.getId());
        args.putStringArrayList("listing_ids", listingIds);
        args.putBoolean("allow_remove_action", allowRemoveAction);
        args.putInt("results_origin", spOrigin.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    public static ListingActionsDialog newInstance(ArrayList<String> listingIds, ResultsOrigin resultsOrigin) {
        ListingActionsDialog fragment = new ListingActionsDialog();

        Bundle args = new Bundle();
        args.putStringArrayList("listing_ids", listingIds);
        args.putInt("results_origin", resultsOrigin.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    public BaseListingActionsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same keys that the factories and onSaveInstanceState write.
        Bundle args = this.getArgs(savedInstanceState);
        if (args != null) {
            this.listing = args.getParcelable("listing");
            this.listingIds = args.getStringArrayList("listing_ids");
            // A listing given with an empty id list gets its own id added, so listingIds.get(0)
            // later refers to it.
            if (listingIds.isEmpty() && listing != null) {
                listingIds.add(listing.getId());
            }
            allowRemoveAction = args.getBoolean("allow_remove_action");
            // getInt yields 0 for a missing key, which maps to the first ResultsOrigin constant.
            int resultsOriginOrdinal = args.getInt("results_origin");
            resultsOrigin = ResultsOrigin.values()[resultsOriginOrdinal];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("listing", this.listing);
        // The list read from a Bundle is an ArrayList, which putStringArrayList requires.
        outState.putStringArrayList("listing_ids", (ArrayList) this.listingIds);
        outState.putInt("results_origin", resultsOrigin.ordinal());
        outState.putBoolean("allow_remove_action", allowRemoveAction);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Without an attached activity there is nothing to inflate into, so a fresh exception is
        // logged only for its stack trace and no dialog is returned.
        if (activity == null) {
            RuntimeException t = new RuntimeException();
            t.fillInStackTrace();
            Log.e(LOG_TAG, "Somehow our main activity is null.", t);
            return null;
        }

        rootView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_listing_actions, null);

        // rootView must exist before any init step, since each one finds its views in it; the
        // subclass hooks run between the summary and cancel setup.
        initListingSummary();

        // init actions
        initActions(new ListingCartManager(listingIds, getActivity(), rootView));

        initAddToCollection();
        initRemoveFromCollection();

        initShare();

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The title feature is removed before setContentView, because Android requires
        // requestWindowFeature to come before the content is set.
        Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        return dialog;
    }

    private void initListingSummary() {
        if (this.listing != null) {
            ListingUtil.initListingSummary(listing,
                    getActivity(),
                    rootView,
                    false,
                    false);
        } else {
            rootView.findViewById(R.id.listing_summary_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Lets subclasses read the origin, while only onCreate sets it.
     */
    protected ResultsOrigin getResultsOrigin() {
        return this.resultsOrigin;
    }

    /**
     * Called once per dialog creation with a manager built from the listing ids, the activity and
     * the root view.
     */
    protected abstract void initActions(ListingCartManager listingCartManager);

    protected abstract void initAddToCollection();

    protected abstract void initShare();

    private void initRemoveFromCollection() {
        TextView button = (TextView) rootView.findViewById(R.id.action_remove_from_cart);

        // The helper for this results origin tells which filter page opened the dialog and, for
        // collections, gives its title and cart id.
        ViewResultsHelper helper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

        // hide the button if removing is not allowed
        boolean enabled = allowRemoveAction;

        // now lets check to see if we're on a collection search page already
        if (SearchFilterOrigin.COLLECTION != helper.getFilterOrigin()) {
            enabled = false;
        }
        else {
            // we're on a system collection and the user is on the related system collections page
            // so lets hide the remove button in this case
            for (VOWPortalCart cart : VOWPortalCart.values()) {
                // A collection whose title equals a system cart's display name is treated as that
                // system cart and gets no remove button; for example, a title equal to the
                // Recommended cart's name disables it.
                if (rootView.getContext().getString(cart.displayNameId)
                        .equals(helper.getFilterTitle())) {
                    enabled = false;
                }
            }
        }

        if (enabled) {
            final String collection = helper.getFilterTitle();
            // remove_from_collection is a format string into which the collection title is
            // substituted.
            button.setText(String.format(rootView.getContext().getString(R.string.remove_from_collection), collection));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSession userSession = FlexMlsApplication.getInstance().getDataManager()
                            .getUserSession();
                    ContactCartHelper helper = ContactCartHelperFactory.getInstance().getHelper();
                    // Prefers the cart that the contact helper is showing and falls back to the
                    // results helper's cart id for this origin.
                    String cartId = ContactCartHelperFactory.getInstance().getHelper().getShowingCartId();
                    if (cartId == null) {
                        cartId = ViewResultsHelperFactory.getInstance()
                                .getHelperForOrigin(resultsOrigin)
                                .getCartId();
                    }
                    // With a contact set, the listing is removed from that contact's cart,
                    // otherwise from the user's own cart; both paths remove only the first id.
                    if (helper.getContactId() != null) {
                        userSession.removeListingFromCartForContact(helper.getContactId(),
                                cartId,
                                listingIds.get(0),
                                new RetrofitCompletionCallback<Boolean>() {
                                    @Override
                                    public void success(Boolean aBoolean) {
                                        onListingRemoved();
                                    }

                                    @Override
                                    public void failure(Throwable error) {
                                        // A failed removal closes the dialog without notifying the
                                        // target fragment.
                                        dismiss();
                                    }
                                });
                    } else {
                        userSession.removeListingFromCart(cartId,
                                listingIds.get(0),
                                new RetrofitCompletionCallback<Boolean>() {
                                    @Override
                                    public void success(Boolean aBoolean) {
                                        onListingRemoved();
                                    }

                                    @Override
                                    public void failure(Throwable error) {
                                        dismiss();
                                    }
                                });
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void onListingRemoved() {
        // Reports only when the target fragment implements FragmentResultListener; the stored
        // request code ordinal is turned back into the RequestCode that setTargetFrag supplied.
        Fragment targetFrag = getTargetFragment();
        if (targetFrag instanceof FragmentResultListener) {
            Intent result = new Intent();
            result.putExtra("listing_id", listingIds.get(0));
            ((FragmentResultListener) targetFrag).onFragmentResult(
                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                    FragmentResultListener.ResultCode.LISTING_REMOVED,
                    result);
        }
        // Dismisses whether or not a listener received the result.
        dismiss();
    }

}
