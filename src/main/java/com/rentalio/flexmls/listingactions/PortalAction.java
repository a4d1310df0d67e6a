/*
 * Drives one cart toggle row for a contact, such as Favorite or Recommend. setupView shows the row
 * as on only when exactly one listing is given and that listing is already in the cart. A click
 * then adds or removes through CartUtil, or opens the contact chooser if there is no contact or
 * cart. Every result goes to the caller's TaskListener in a bundle tagged with this action's
 * string. onGetContact handles the chosen contact: it creates or enables the contact's portal as
 * needed, then adds the listings to the portal cart matching the action.
 */
package com.rentalio.flexmls.listingactions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;

import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.contacts.ContactsChooserDialogFragment;
import com.rentalio.flexmls.contacts.PortalUtil;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;

import java.util.List;

public class PortalAction extends BasePortalAction {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(PortalAction.class);

    public PortalAction(int viewId, int onTitle, int offTitle, String action, int offColor) {
        super(viewId, onTitle, offTitle, action, offColor);
    }

    @Override
    public void setupView(final List<String> listingIds, final ListingCart cart, final FragmentActivity activity, View rootView,
                          final TaskListener<Bundle> taskListener, final ResultsOrigin resultsOrigin) {
        // The row is looked up by viewId in the given root; on/off titles and colours come from
        // the base class.
        final CheckedTextView view = (CheckedTextView) rootView.findViewById(viewId);
        final String onTitle = getOnTitle(activity);
        final String offTitle = getOffTitle(activity);
        // The contact id is read once here, so a contact set after setup does not reach this row's
        // click handler.
        final String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();

        // Default to cart is off
        boolean cartOn = false;

        // Cart must exist to find out if we need to display to turn cart on or off
        if (cart != null && listingIds.size() == 1) {
            // Membership is tested only for a single listing; with two or more ids, or no cart,
            // the row always starts off.
            List<String> listings = cart.getListingIds();
            if (listings != null) {
                for (String listingId : listings) {
                    if (listingId.equals(listingIds.get(0))) {
                        cartOn = true;
                        break;
                    }
                }
            }
        }

        if (cartOn) {
            view.setChecked(true);
            view.setText(onTitle);
            view.setTextColor(view.getResources().getColor(getOnColorId()));
        } else {
            view.setChecked(false);
            view.setText(offTitle);
            view.setTextColor(view.getResources().getColor(getOffColorId()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The action string is stored under "portal_action", the key ListingActionsDialog
                // checks to spot a Recommend result.
                final Bundle data = new Bundle();
                data.putString("portal_action", action);

                // Without both a contact and a cart, the click cannot change a cart, so it asks
                // for a contact instead.
                if (contactId == null || cart == null) {
                    ContactsChooserDialogFragment f = ContactsChooserDialogFragment.newInstance(
                            FragmentResultListener.RequestCode.GET_CONTACT,
                            new TaskListener<Intent>() {
                                @Override
                                public void finish(boolean success, Intent data) {
                                    // The action field is passed on so onGetContact can pick the
                                    // matching portal cart.
                                    PortalAction.onGetContact(PortalAction.this.action, listingIds, data, activity);
                                }
                            });
                    f.show(activity.getSupportFragmentManager());
                    // The caller is told the action finished, with no bundle, as soon as the
                    // chooser is shown; the contact result is handled later in onGetContact.
                    done(taskListener, null, true);
                } else {
                    // Checked state decides between adding to and removing from the cart
                    if (!view.isChecked()) {
                        // All ids are added, but the row flips to on only for a single listing,
                        // matching the setup rule.
                        CartUtil.addListingsToContactCart(contactId, cart, listingIds, new CompletionListener() {
                            @Override
                            public void complete(boolean success) {
                                if (success && listingIds.size() == 1) {
                                    view.setChecked(true);
                                    view.setText(onTitle);
                                    view.setTextColor(view.getResources().getColor(getOnColorId()));
                                }

                                // The flag tells the caller this was an add; done receives the
                                // bundle even when the call failed.
                                data.putBoolean("portal_action_remove", false);
                                done(taskListener, data, success);
                            }
                        }, resultsOrigin);
                    } else {
                        // The checked state is only ever set for exactly one listing, so the first
                        // id is the whole selection here.
                        CartUtil.removeListingFromContactCart(contactId, cart, listingIds.get(0),
                                new CompletionListener() {
                                    @Override
                                    public void complete(boolean success) {
                                        if (success && listingIds.size() == 1) {
                                            view.setChecked(false);
                                            view.setText(offTitle);
                                            view.setTextColor(view.getResources().getColor(getOffColorId()));
                                        }

                                        data.putBoolean("portal_action_remove", true);
                                        // The cart id is added only on removal, alongside the
                                        // removal flag.
                                        data.putString("cart_id", cart.getId());
                                        done(taskListener, data, success);
                                }
                            }, resultsOrigin);
                    }
                }
            }
        });
    }

    public static void onGetContact(final String action, final List<String> listingIds, Intent data, FragmentActivity activity) {
        // No extras means no contact was returned, so nothing is done.
        Bundle args = data.getExtras();
        if (args == null) {
            return;
        }

        final String contactId = args.getString("recipient_id");
        final String name = args.getString("recipient_name");
        // Missing flags read as false, so a result without them is treated as having no portal and
        // takes the create path.
        boolean vowExists = args.getBoolean("VowExists");
        boolean vowEnabled = args.getBoolean("VowEnabled");

        CompletionListener completionListener = new CompletionListener() {
            @Override
            public void complete(boolean success) {
                // Each known action string picks one portal cart; any other action string adds
                // nothing.
                if ("portal_action_favorite".equals(action)) {
                    CartUtil.addListingsToPortalCart(listingIds, contactId, VOWPortalCart.Favorites);
                } else if ("portal_action_like".equals(action)) {
                    CartUtil.addListingsToPortalCart(listingIds, contactId, VOWPortalCart.Possibilities);
                } else if ("portal_action_dislike".equals(action)) {
                    CartUtil.addListingsToPortalCart(listingIds, contactId, VOWPortalCart.Rejects);
                } else if ("portal_action_recommend".equals(action)) {
                    CartUtil.addListingsToPortalCart(listingIds, contactId, VOWPortalCart.Recommended);
                } else if ("portal_action_remove".equals(action)) {
                    CartUtil.addListingsToPortalCart(listingIds, contactId, VOWPortalCart.Removed);
                }
            }
        };

        // No portal leads to creating one, an existing disabled portal is enabled, and an enabled
        // one goes straight to adding the listings.
        if (!vowExists) {
            PortalUtil.createPortal(activity, contactId, name, completionListener);
        } else {
            if (!vowEnabled) {
                PortalUtil.enablePortal(activity, contactId, completionListener);
            } else {
                // Portal exists and is enabled, then just complete
                completionListener.complete(true);
            }
        }
    }
}
