/*
 * Static helpers that attach click listeners to listing views. A tapped listing row opens
 * ListingDetailsFragment with the surrounding listing ids and a recommended cart, which is fetched
 * by name when none is passed. Action buttons open ListingActionsDialog, targeted at a callback
 * fragment under the LISTING_ACTION request code, and results come back through
 * FragmentResultListener. onListingRead reports a MARK_MESSAGE_READ result to any fragment that
 * implements that interface.
 */
package com.rentalio.flexmls.listingactions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.common.ListingIdSupplier;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.results.ListingDetailsFragment;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;

import java.util.ArrayList;

public class BaseListingActionUtil {
    private static String LOG_TAG = GeneralUtil.logTagForClass(ListingActionUtil.class);

    public static void setupFullListing(final Listing listing,
                                        final ListingCart recommendedCart,
                                        final FragmentManager fragmentManager,
                                        final View childView,
                                        final ListingIdSupplier listingAdapter,
                                        final ResultsOrigin resultsOrigin) {
        // Both branches of the click handler use this listener, so the details fragment opens the
        // same way whether the cart was passed in or fetched; the success flag is not consulted.
        final TaskListener<ListingCart> taskListener = new TaskListener<ListingCart>() {
            @Override
            public void finish(boolean success, ListingCart result) {
                Bundle bundle = new Bundle();
                ArrayList<String> listingIds = null;
                // Without an adapter, listingIds stays null when it is passed to the details
                // fragment.
                if (listingAdapter != null) {
                    listingIds = listingAdapter.getListingIds();
                    bundle.putStringArrayList("listing_ids", listingAdapter.getListingIds());
                }

                bundle.putString("listing_id", listing.getId());
                bundle.putParcelable("args_key_recommended_cart", result);
                ListingDetailsFragment.newInstance(listing.getId(), listingIds, result, resultsOrigin).show
                        (fragmentManager);
            }
        };

        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null fragment, onListingRead reports nothing.
                onListingRead(listing.getId(), null);

                // A supplied recommended cart skips the lookup; otherwise CartUtil fetches the
                // Recommended portal cart by name and calls the listener when done.
                if (recommendedCart != null) {
                    taskListener.finish(true, recommendedCart);
                } else {
                    CartUtil.getCartByName(VOWPortalCart.Recommended.name(), taskListener, false);
                }
            }
        });
    }

    public static void setupListingActionsButton(final Listing listing,
                                                 final FragmentManager fragmentManager,
                                                 final View view, final Fragment callbackFragment, final ResultsOrigin resultsOrigin) {
        // Defaults to allowing the remove action.
        setupListingActionsButton(listing, fragmentManager, view, callbackFragment, true,resultsOrigin);
    }

    public static void setupListingActionsButton(final Listing listing,
                                                 final FragmentManager fragmentManager,
                                                 final View view,
                                                 final Fragment callbackFragment,
                                                 final boolean hasRemoveAction, final ResultsOrigin resultsOrigin) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code is stored as an enum ordinal, and
                // BaseListingActionsDialog.onListingRemoved turns it back into a RequestCode with
                // values()[...] when it reports a removal.
                ListingActionsDialog.newInstance(listing, resultsOrigin, hasRemoveAction)
                        .setTargetFrag(callbackFragment, FragmentResultListener.RequestCode.LISTING_ACTION.ordinal())
                        .show(fragmentManager);
            }
        });
    }

    public static void initCollectionActions(final ResultsOrigin resultsOrigin,
                                             final ArrayList<String> listingIds,
                                             final Fragment fragment, View parentView) {
        // parentView must contain a more_actions_button view, because setting the listener on a
        // null result from findViewById throws.
        View actionsButton = parentView.findViewById(R.id.more_actions_button);
        actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the main activity is not valid, so no dialog is shown.
                if (FlexMlsApplication.getInstance().mainActivityIsValid()) {
                    // This multi-id form carries no Listing, so the dialog hides its listing
                    // summary.
                    ListingActionsDialog.newInstance(listingIds, resultsOrigin)
                            .setTargetFragAndShow(fragment, FragmentResultListener.RequestCode.LISTING_ACTION.ordinal());
                }
            }
        });
    }

    public static void onListingRead(String listingId, Fragment fragment) {
        // Any fragment that does not implement FragmentResultListener, including null, is ignored.
        if (fragment instanceof FragmentResultListener) {
            Intent result = new Intent();
            result.putExtra("listing_id", listingId);
            ((FragmentResultListener) fragment).onFragmentResult(
                    FragmentResultListener.RequestCode.MARK_MESSAGE_READ,
                    FragmentResultListener.ResultCode.OK,
                    result);
        }
    }
}
