/*
 * Builds the action menu for one or more listings and wires each row to its action. Recommend,
 * Remove and, when a contact is set, Favorite rows are handed to ListingCartManager, which binds
 * each row once its cart has been looked up. Those three rows share one callback that closes the
 * menu. The Select row toggles the listings in BaseSelectedCollection and reports the change to
 * the target fragment. The Add to collection, Share and Showing info rows close this menu and open
 * the next dialog, using the inherited rootView, listingIds and listing.
 */
package com.rentalio.flexmls.listingactions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rentalio.flexmls.Constants;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.BaseSelectedCollection;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.results.ShowingInfoFragment;
import com.rentalio.flexmls.share.ShareFragment;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.TaskListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ListingActionsDialog extends BaseListingActionsDialog {

    @Override
    protected void initActions(ListingCartManager listingCartManager) {
        // One listener serves all three cart rows, so a finished cart action always closes the
        // menu; the null check lets callbacks that carry no bundle through without posting an
        // event.
        TaskListener<Bundle> listener = new TaskListener<Bundle>() {
            @Override
            public void finish(boolean success, Bundle data) {
                dismiss();
                // If portal_action was recommend, then update the recommended list cart
                if (data != null && "portal_action_recommend".equals(data.getString("portal_action"))) {
                    // Only a Recommend action posts the update, keyed on the "portal_action"
                    // string that PortalAction puts in the bundle, so other cart changes leave the
                    // recommended list alone.
                    EventBus.getDefault().post(BusEvent.RECOMMENDED_CART_UPDATE);
                }
            }
        };

        // Recommend action
        listingCartManager.setupCart(Constants.RECOMMEND_ACTION, VOWPortalCart.Recommended.name(), listener, getResultsOrigin());

        // Remove action
        listingCartManager.setupCart(Constants.HIDE_ACTION, VOWPortalCart.Removed.name(), listener, getResultsOrigin());

        // These three rows always start hidden or shown here, before any cart lookup binds them.
        CheckedTextView favoritesTextView = (CheckedTextView) rootView.findViewById(R.id.favorite_action);
        CheckedTextView possibilitiesTextView = (CheckedTextView) rootView.findViewById(R.id.like_action);
        CheckedTextView rejectsTextView = (CheckedTextView) rootView.findViewById(R.id.dislike_action);

        // Favorite action is only offered when a contact is set
        if (ContactCartHelperFactory.getInstance().getHelper().getContactId() == null) {
            favoritesTextView.setVisibility(View.GONE);
            possibilitiesTextView.setVisibility(View.GONE);
            rejectsTextView.setVisibility(View.GONE);
        } else {
            favoritesTextView.setVisibility(View.VISIBLE);
            // Even with a contact set, the Like and Dislike rows stay hidden and only Favorite
            // gets a cart binding.
            possibilitiesTextView.setVisibility(View.GONE);
            rejectsTextView.setVisibility(View.GONE);

            // Favorite action
            listingCartManager.setupCart(Constants.SAVE_ACTION, VOWPortalCart.Favorites.name(), listener, getResultsOrigin());
        }

        // Both helpers read rootView, listingIds and listing, so those must be set before
        // initActions runs.
        initSelect();
        initShowingInfo();
    }

    private void initSelect() {
        final CheckedTextView selectActionTextView = (CheckedTextView) rootView.findViewById(R.id.action_add_to_selected_cart);
        // With no ids there is nothing to select, so the row is hidden; the new RuntimeException
        // only supplies a stack trace for the logged anomaly.
        if (listingIds.isEmpty()) {
            selectActionTextView.setVisibility(View.GONE);
            FlurryUtil.logError(FlurryEvent.DATA_ANOMALY, "No Listings ids available in ListingActionsDialog", new RuntimeException());
        } else {
            selectActionTextView.setVisibility(View.VISIBLE);

            // The state comes from the first id alone: with ids [A, B] and only A selected, the
            // row shows Selected and a click removes both A and B.
            final boolean selected =
                    !listingIds.isEmpty() && BaseSelectedCollection.getInstance().isSelected(listingIds.get(0));
            selectActionTextView.setChecked(selected);
            selectActionTextView.setText(selected ? R.string.selected : R.string.select);

            selectActionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment targetFragment = getTargetFragment();

                    // selected is fixed when the row is set up, so each click toggles against the
                    // state shown when the menu opened; the menu closes after one click anyway.
                    if (selected) {
                        BaseSelectedCollection.getInstance().removeListings(listingIds);

                        // getTargetRequestCode() is used as an index into RequestCode.values(), so
                        // the target must have been set with a RequestCode ordinal or the lookup
                        // throws.
                        if (targetFragment instanceof FragmentResultListener) {
                            Intent i = new Intent();
                            // The cast requires listingIds to be an ArrayList at runtime; any
                            // other List implementation throws ClassCastException here.
                            i.putStringArrayListExtra("listing_ids", (ArrayList<String>) listingIds);
                            ((FragmentResultListener) targetFragment).onFragmentResult(
                                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                                    FragmentResultListener.ResultCode.LISTING_DESELECTED,
                                    i
                            );
                        }
                    } else {
                        BaseSelectedCollection.getInstance().addListings(listingIds);
                        if (targetFragment instanceof FragmentResultListener) {
                            Intent i = new Intent();
                            i.putStringArrayListExtra("listing_ids", (ArrayList<String>) listingIds);

                            ((FragmentResultListener) targetFragment).onFragmentResult(
                                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                                    FragmentResultListener.ResultCode.LISTING_SELECTED,
                                    i
                            );
                        }
                    }

                    // The row is flipped before dismiss so it matches the new selection state.
                    selectActionTextView.setChecked(!selected);
                    selectActionTextView.setText(!selected ? R.string.selected : R.string.select);
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void initAddToCollection() {
        TextView addToCollectionView = (TextView) rootView.findViewById(R.id.action_add_to_cart);
        addToCollectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The ids go on unchanged to the personal-or-portal choice, with the same
                // ArrayList cast rule as above.
                PersonalOrPortalDialog.newInstance((ArrayList<String>) listingIds).show(getFragmentManager());
            }
        });
    }

    @Override
    protected void initShare() {
        TextView shareTextView = (TextView) rootView.findViewById(R.id.action_share);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A full listing object is passed when there is one; otherwise sharing falls back
                // to the id list.
                if (listing != null) {
                    ShareFragment.newInstance(listing, getResultsOrigin()).show(getFragmentManager());
                } else {
                    ShareFragment.newInstance((ArrayList<String>)listingIds, getResultsOrigin()).show(getFragmentManager());
                }
            }
        });
    }

    private void initShowingInfo() {
        TextView addShowingInfoTextView = (TextView) rootView.findViewById(R.id.action_showing_info);
        // Showing info needs a full listing, so the row is hidden when the menu was opened with
        // ids only.
        if (listing != null) {
            addShowingInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShowingInfoFragment.newInstance(listing).show(getFragmentManager());
                }
            });
        } else {
            addShowingInfoTextView.setVisibility(View.GONE);
        }
    }
}
