/*
 * Wires the listing action bar buttons to their dialogs, either for a single listing or for a
 * whole set of listings. For one listing it sets up the recommend portal action, share and showing
 * info on the given view. For collection results it first works out the listing IDs, from the
 * server for a saved collection or from the in-memory selection for a selected cart. It then
 * attaches recommend, share and the base class's collection actions to those IDs.
 */
package com.rentalio.flexmls.listingactions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.Constants;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.collections.BaseSelectedCollection;
import com.rentalio.flexmls.contacts.ContactsChooserDialogFragment;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.results.ShowingInfoFragment;
import com.rentalio.flexmls.share.ShareFragment;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListingActionUtil extends BaseListingActionUtil {

    /**
     * Sets up the listing action bar functionality for a single listing.
     *
     * @param cart the current cart
     * @param listing the listing to be acted upon
     * @param mainActivity the activity that is active
     * @param rootActionView the view containing the listing action bar
     * @param resultsOrigin the origin of the search that generated the results
     */
    public static void setupListingActionsBar(Listing listing, ListingCart cart, FragmentActivity mainActivity,
                                              View rootActionView, ResultsOrigin resultsOrigin) {
        // PortalAction works on a list of IDs, so the single listing is wrapped in a one-element
        // list.
        List<String> listingIds = new ArrayList<>(1);
        listingIds.add(listing.getId());

        PortalAction portalAction;
        // The bar laid out at the bottom uses its own recommend action with a white off color; any
        // other root view uses the regular recommend action.
        if (R.id.bottom_listing_actions_layout == rootActionView.getId()) {
            portalAction = Constants.BOTTOM_RECOMMEND_ACTION;
            portalAction.setOffColorId(R.color.text_white);
        } else {
            portalAction = Constants.RECOMMEND_ACTION;
        }

        portalAction.setupView(listingIds, cart, mainActivity, rootActionView, null, resultsOrigin);
        // Both helpers look up their button inside rootActionView, so they affect only this bar.
        setupShare(listing, resultsOrigin, mainActivity.getSupportFragmentManager(), rootActionView);
        setupShowingInfo(listing, mainActivity.getSupportFragmentManager(), rootActionView);
    }

    private static void setupShare(final Listing listing, final ResultsOrigin resultsOrigin,
                                   final FragmentManager fragmentManager, View rootActionView) {
        View shareView = rootActionView.findViewById(R.id.action_share);

        // A bar without a share button is left untouched, so layouts may omit it.
        if (shareView == null) {
            return;
        }

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time rather than at setup, so a tap after the main activity
                // stops being valid opens nothing.
                if (FlexMlsApplication.getInstance().mainActivityIsValid()) {
                    ShareFragment.newInstance(listing, resultsOrigin).show(fragmentManager);
                }
            }
        });
    }

    private static void setupShowingInfo(final Listing listing, final FragmentManager fragmentManager,
                                         View rootActionView) {
        View showingInfoView = rootActionView.findViewById(R.id.action_showing_info);

        if (listing != null) {
            showingInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FlexMlsApplication.getInstance().mainActivityIsValid()) {
                        ShowingInfoFragment.newInstance(listing).show(fragmentManager);
                    }
                }
            });
        } else {
            // With no listing there is nothing to show, so the button is removed from the layout
            // instead of being left without a click handler.
            showingInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the actions for the given results origin and action bar view.
     *
     * @param resultsOrigin the origin of the search that generated the results
     * @param fragment the fragment displaying the listings
     * @param actionBarView the view containing the action bar actions to initialize
     */
    public static void initCollectionActions(final ResultsOrigin resultsOrigin, final Fragment fragment,
                                             final View actionBarView) {
        // The IDs the actions apply to depend on the helper's filter origin; origins other than
        // COLLECTION and SELECTED_CART get no handlers from this method.
        ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

        if (viewResultsHelper.getFilterOrigin() == SearchFilterOrigin.COLLECTION) {
            // A saved collection is fetched by cart id, and the buttons are wired only once the
            // response arrives; until then this method has set no click handlers.
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(
                    FlexMlsServiceFactory.instance().getEmissaryApiService().
                            getCart(viewResultsHelper.getCartId())) {
                @Override
                protected void doHandleResult(SparkResponse<ListingCart> response) {
                    // Only the first cart in the results is used, and its IDs are copied into a
                    // new list that every handler then shares.
                    ListingCart listingCart = response.getResponseData().getResults().get(0);
                    ArrayList<String> listingIds = new ArrayList<>(listingCart.getListingIds());
                    initRecommend(listingIds, fragment, actionBarView);
                    initShare(resultsOrigin, listingIds, fragment, actionBarView);
                    BaseListingActionUtil.initCollectionActions(resultsOrigin, listingIds, fragment, actionBarView);
                }
            });
        } else if (viewResultsHelper.getFilterOrigin() == SearchFilterOrigin.SELECTED_CART) {
            BaseSelectedCollection baseSelectedCollection = BaseSelectedCollection.getInstance();
            Set<String> selectedListingIds = baseSelectedCollection.getSelectedListingIds();
            // The selected IDs are copied at this moment, so selecting or deselecting listings
            // later does not change what these buttons act on until this method runs again.
            ArrayList<String> listingIds = new ArrayList<>(selectedListingIds);
            initRecommend(listingIds, fragment, actionBarView);
            initShare(resultsOrigin, listingIds, fragment, actionBarView);
            BaseListingActionUtil.initCollectionActions(resultsOrigin, listingIds, fragment, actionBarView);
        }
    }

    private static void initRecommend(final ArrayList<String> listingIds, final Fragment fragment, View actionBarView) {
        View recommendView = actionBarView.findViewById(R.id.action_recommend);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is picked through ContactsChooserDialogFragment, and its result
                // intent is passed with the recommend action string and listingIds to
                // PortalAction.onGetContact.
                ContactsChooserDialogFragment.newInstance(FragmentResultListener.RequestCode.GET_CONTACT,
                        new TaskListener<Intent>() {
                            @Override
                            public void finish(boolean success, Intent intent) {
                                PortalAction.onGetContact("portal_action_recommend", listingIds, intent,
                                        fragment.getActivity());
                            }
                        }).show(fragment.getFragmentManager());
            }
        });
    }

    private static void initShare(final ResultsOrigin resultsOrigin,
                                  final ArrayList<String> listingIds, final Fragment fragment, View actionBarView) {
        View shareView = actionBarView.findViewById(R.id.action_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the whole ID list together with the results origin, unlike setupShare,
                // which shares a single Listing.
                ShareFragment.newInstance(listingIds, resultsOrigin).show(fragment.getFragmentManager());
            }
        });
    }

}
