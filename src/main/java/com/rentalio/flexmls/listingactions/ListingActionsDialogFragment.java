/*
 * Builds the action dialog for one listing or a group of listing ids. It is opened against a
 * target fragment that must be a NavFragment. onCreate reads the ids and finds the contact and
 * that contact's five named carts through the results helper for the target's tab. onCreateDialog
 * inflates the layout, and each init method wires one row. Cart rows change cart membership
 * directly when a contact is known and otherwise hand off to the portal action dialog. Every row
 * closes the dialog; with a contact, cart rows close it only when the cart call completes.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtils;
import com.rentalio.flexmls.collections.SelectedCollection;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.results.ShowingInfoFragment;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;
import com.rentalio.flexmls.util.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supports the listing actions dialog and can be shown from different points of entry.
 */
public class ListingActionsDialogFragment extends DialogFragment {
  private static final String LOG_TAG = GeneralUtil.logTagForClass(ListingActionsDialogFragment.class);

  /**
   * The associated contactId; null when there is no contact.
   */
  private String contactId;

  /**
   * Set only by the single-listing factory. When it is null, the summary and showing-info rows are
   * hidden and sharing uses the id-based call.
   */
  private Listing listing;
  /**
   * The ids every action applies to; the single-listing factory stores just that listing's id
   * here. Several rows read only the first entry to decide their checked state.
   */
  private List<String> listingIds;

  /**
   * Contact carts
   */
  private ListingCart favoritesCart;
  private ListingCart possibilitiesCart;
  private ListingCart recommendedCart;
  private ListingCart rejectsCart;
  private ListingCart removedCart;


  /** This root view of the Dialog. */
  private View rootView;

  /**
   * Wraps one listing. Both the parcelable and a one-element id list go into the arguments, so
   * every row can work from listingIds while summary, share and showing info still use the full
   * listing.
   */
  public static ListingActionsDialogFragment newInstance(Listing listing) {
    ListingActionsDialogFragment dFrag = new ListingActionsDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable("listing", listing);
    List<String> listingIds = new ArrayList<String>(1);
    listingIds.add(listing.getId());
    // The cast holds because the list was created as an ArrayList above, which is the type
    // putStringArrayList takes.
    args.putStringArrayList("listing_ids", (ArrayList<String>) listingIds);
    dFrag.setArguments(args);
    return dFrag;
  }

  /**
   * Ids-only form; no listing argument is stored, so listing stays null in onCreate.
   */
  public static ListingActionsDialogFragment newInstance(ArrayList<String> listingIds) {
    ListingActionsDialogFragment dFrag = new ListingActionsDialogFragment();
    Bundle args = new Bundle();
    args.putStringArrayList("listing_ids", listingIds);
    dFrag.setArguments(args);
    return dFrag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listing = getArguments().getParcelable("listing");
    listingIds = getArguments().getStringArrayList("listing_ids");

    // Get the listing carts related to the target fragment.
    NavFragment targetFragment = (NavFragment) getTargetFragment();
    MainNavTab tab = targetFragment.getBackStackEntry().getTab();
    ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(tab);
    contactId = viewResultsHelper.getContactId();
    List<ListingCart> listingCarts = viewResultsHelper.getListingCarts();
    // contactId may be null here, and the row code accepts a null cart, leaving that row
    // unchecked.
    favoritesCart = CartUtils.getContactCartByName(contactId, VOWPortalCart.Favorites.name(), listingCarts);
    possibilitiesCart = CartUtils.getContactCartByName(contactId, VOWPortalCart.Possibilities.name(), listingCarts);
    recommendedCart = CartUtils.getContactCartByName(contactId, VOWPortalCart.Recommended.name(), listingCarts);
    rejectsCart = CartUtils.getContactCartByName(contactId, VOWPortalCart.Rejects.name(), listingCarts);
    removedCart = CartUtils.getContactCartByName(contactId, VOWPortalCart.Removed.name(), listingCarts);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = null;
    // Views come from the application's main activity rather than getActivity(). When that
    // activity is null, the error is logged with a stack trace and null is returned as the dialog.
    Activity activity = FlexMlsApplication.getInstance().getMainActivity();

    if (activity == null) {
      RuntimeException e = new RuntimeException();
      e.fillInStackTrace();
      Log.e(LOG_TAG, "Somehow our main activity is null.", e);
    } else {
      LayoutInflater inflater = activity.getLayoutInflater();
      rootView = inflater.inflate(R.layout.listing_actions_dialog, null);

      initListingSummary();
      // Recommended and removed rows show with or without a contact; without one, their clicks go
      // to the portal dialog.
      initListingAction(recommendedCart, (CheckedTextView) rootView.findViewById(R.id.action_add_to_recommended_cart), ListingAction.RECOMMEND);
      initListingAction(removedCart, (CheckedTextView) rootView.findViewById(R.id.action_add_to_removed_cart), ListingAction.REMOVE);

      if (contactId == null) {
        rootView.findViewById(R.id.action_add_to_favorites_cart).setVisibility(View.GONE);
        rootView.findViewById(R.id.action_add_to_possibilities_cart).setVisibility(View.GONE);
        rootView.findViewById(R.id.action_add_to_rejects_cart).setVisibility(View.GONE);
      } else {
        initListingAction(favoritesCart, (CheckedTextView) rootView.findViewById(R.id.action_add_to_favorites_cart), ListingAction.FAVORITE);
        initListingAction(possibilitiesCart, (CheckedTextView) rootView.findViewById(R.id.action_add_to_possibilities_cart), ListingAction.LIKE);
        initListingAction(rejectsCart, (CheckedTextView) rootView.findViewById(R.id.action_add_to_rejects_cart), ListingAction.DISLIKE);
      }

      initSelectAction();
      initAddToCollectionAction();
      initShareAction();
      initShowingInfoAction();

      TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
      cancelTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });

      // The no-title feature is requested before setContentView, since Android requires window
      // features to be set first.
      dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(rootView);
    }

    return dialog;
  }

  /**
   * Sets up one cart row. The checked state marks whether the first listing id is already in the
   * cart. With a contact, a click adds or removes every id in listingIds; without one, it opens the
   * portal dialog for all listingIds with this action's portal action.
   */
  private void initListingAction(final ListingCart cart, final CheckedTextView actionTextView, final ListingAction listingAction) {
    // Both titles are resolved up front so the click callbacks can flip the text later.
    final String onTitle = getResources().getString(listingAction.onTitleId);
    final String offTitle = getResources().getString(listingAction.offTitleId);

    // The labelled block lets a match leave both loops at once; with no match, the row keeps its
    // layout state. Example: for listingIds [A, B] against a cart holding only B, the row stays
    // unchecked, since only A is compared.
    findActionOnTitle:
    {
      if (cart != null) {
        // Determine the action button title.
        List<String> ids = cart.getListingIds();
        if (ids != null) {
          for (String id : ids) {
            if (id.equals(listingIds.get(0))) {
              // On title is set if this listing is part of the cart.
              actionTextView.setChecked(true);
              actionTextView.setText(onTitle);
              break findActionOnTitle;
            }
          }
        }
      }
    }

    actionTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With a contact, the checked state chooses add or remove. Each id gets its own cart call
        // sharing one listener, which updates the row and dismisses whatever value success has.
        if (contactId != null) {
          if (!actionTextView.isChecked()) {
            NavFragment frag = (NavFragment) getTargetFragment();
            CompletionListener listener = new CompletionListener() {
              @Override
              public void complete(boolean success) {
                actionTextView.setChecked(true);
                actionTextView.setText(onTitle);
                dismiss();
              }
            };
            for (String id : listingIds) {
              CartUtils.addListingToContactCart(contactId, cart, id, frag, listener);
            }
          } else {
            NavFragment frag = (NavFragment) getTargetFragment();
            CompletionListener listener = new CompletionListener() {
              @Override
              public void complete(boolean success) {
                actionTextView.setChecked(false);
                actionTextView.setText(offTitle);
                dismiss();
              }
            };
            for (String id : listingIds) {
              CartUtils.removeListingFromContactCart(contactId, cart, id, frag, listener);
            }
          }
        }
        else {
          // No contact: pass every id and this action's portal action to the portal dialog, then
          // close at once.
          DialogHelper.getInstance().showPortalActionDialog(listingIds, listingAction.portalAction);
          dismiss();
        }
      }
    });
  }

  private void initSelectAction() {
    final CheckedTextView selectTextView = (CheckedTextView) rootView.findViewById(R.id.action_add_to_selected_cart);
    // selected is read once, from the first id, so a click always toggles relative to the state
    // when the dialog opened.
    final boolean selected = SelectedCollection.getInstance().isSelected(listingIds.get(0));
    selectTextView.setChecked(selected);
    selectTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selected) {
          // Only deselection is reported to the target fragment; adding notifies no one here.
          SelectedCollection.getInstance().removeListings(listingIds);
          fireListingsDeselected(listingIds);
        } else {
          SelectedCollection.getInstance().addListings(listingIds);
        }
        selectTextView.setChecked(!selected);
        dismiss();
      }
    });
  }

  /**
   * Passes the deselected ids to the target fragment only when it implements
   * ListingActionsListener; otherwise nothing happens.
   */
  private void fireListingsDeselected(List<String> listingIds) {
    Fragment fragment = getTargetFragment();
    if (fragment != null && fragment instanceof ListingActionsListener) {
      ((ListingActionsListener)fragment).listingsDeselected(listingIds);
    }
  }

  private void initAddToCollectionAction() {
    TextView addToCollectionTextView = (TextView) rootView.findViewById(R.id.action_add_to_cart);
    addToCollectionTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        DialogHelper.getInstance().showPersonalOrPortalChooserDialog(listingIds);
      }
    });
  }

  private void initShareAction() {
    TextView shareTextView = (TextView) rootView.findViewById(R.id.action_share);
    shareTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        // A single listing is shared as the full object; ids alone go through the id-based share
        // call.
        if (listing != null) {
          ApiUtil.getInstance().shareListing(listing, getActivity());
        } else {
          ApiUtil.getInstance().shareListings(listingIds, getActivity());
        }
      }
    });
  }

  private void initShowingInfoAction() {
    TextView textView = (TextView) rootView.findViewById(R.id.action_showing_info);

    // Showing info needs the full listing, so the row is hidden in the ids-only case.
    if (listing != null) {
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          Bundle args = new Bundle();
          args.putParcelable("listing", listing);
          // The listing travels to ShowingInfoFragment in the arguments passed to the nav manager.
          NavManager.instance().updateNav(ShowingInfoFragment.class, args);
        }
      });
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  private void initListingSummary() {
    // Populate the listing summary.
    if (listing != null) {
      ViewFactory.getInstance().initListingSummary(getActivity(), rootView, listing);
    } else {
      // Hide the listing summary view.
      ViewGroup view = (ViewGroup) rootView.findViewById(R.id.listing_summary);
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Optional callback a target fragment can implement to learn which ids the select row removed.
   */
  public interface ListingActionsListener {
    void listingsDeselected(List<String> listingIds);
  }

}
