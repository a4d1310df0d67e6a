package com.rentalio.flexmls.collections;

import android.content.res.Resources;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.listingactions.ContactCartHelper;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseCartUtil {
    protected static final String LOG_TAG = GeneralUtil.logTagForClass(BaseCartUtil.class);

    /**
     * Returns only the carts whose names do not match a VOWPortalCart; those appear in the
     * collections tab as custom collections.
     */
    public static List<ListingCart> filterVowCarts(List<ListingCart> allCarts) {
        // Order of the input is kept, and an empty input gives an empty list.
        List<ListingCart> nonVowCarts = new ArrayList<ListingCart>();
        for (ListingCart cart : allCarts) {
            try {
                // valueOf matches the constant name exactly and throws IllegalArgumentException
                // for any other name, so only non-portal carts are kept.
                VOWPortalCart.valueOf(cart.getName());
            } catch (IllegalArgumentException ex) {
                nonVowCarts.add(cart);
            }
        }

        return nonVowCarts;
    }

    public static String getCartDisplayName(ListingCart aCart, Resources aResources) {
        String cartName = "";

        try {
            // Names that are not exactly a VOWPortalCart constant fall to the catch block and are
            // shown unchanged.
            VOWPortalCart portalCart = VOWPortalCart.valueOf(aCart.getName());

            int cartDisplayId = portalCart.displayNameId;
            // Favorites, Removed and Rejects use the "_new" strings instead of their own
            // displayNameId. Other portal carts keep displayNameId.
            if (VOWPortalCart.Favorites == portalCart) {
                cartDisplayId = R.string.portal_favorites_new;
            } else if (VOWPortalCart.Removed ==  portalCart) {
                cartDisplayId = R.string.portal_removed_new;
            } else if ( VOWPortalCart.Rejects == portalCart) {
                cartDisplayId = R.string.portal_rejected_new;
            }

            cartName = aResources.getString(cartDisplayId);
        } catch (IllegalArgumentException ex) {
            cartName = aCart.getName();
        }

        return cartName;
    }

    /**
     * Finds the current contact's cart with the given name (case-insensitive).
     * <p/>
     * If the cart was found and either forceFetchCallBack is true or its listing ids have not been fetched yet,
     * the listing ids are fetched and finish() is called on the callback with the cart once they arrive.
     * Otherwise finish() is called right away with the cart, which may be null.
     *
     * @param cartName           be careful not to change this to id.  For some non favorites carts name works but id doesn't.
     * @param callBack           must not be null.
     * @param forceFetchCallBack fetch the listing ids even if they are already present.
     * @return the cart found, or null.
     */
    public static ListingCart getCartByName(String cartName, final TaskListener<ListingCart> callBack, boolean forceFetchCallBack) {

        ListingCart cart = null;
        ContactCartHelper ccHelper = ContactCartHelperFactory.getInstance().getHelper();
        String contactId = ccHelper.getContactId();
        List<ListingCart> listingCarts = ccHelper.getListingCarts();

        // Without a contact id or a cart list, the cart stays null and the callback receives null.
        if (contactId != null && listingCarts != null) {
            for (ListingCart aCart : listingCarts) {
                // The first case-insensitive match wins. cartName must not be null, because
                // equalsIgnoreCase is called on it.
                if (cartName.equalsIgnoreCase(aCart.getName())) {
                    cart = aCart;
                    break;
                }
            }
        }

        // The fetch is asynchronous, so the cart returned here may not have listing ids yet. Use
        // the callback to get the filled cart.
        if (cart != null && (forceFetchCallBack || cart.getListingIds() == null)) {
            getListingsForCart(contactId, cart, callBack);
        } else {
            callBack.finish(true, cart);
        }

        return cart;
    }

    /**
     * Fills in the listing ids on the passed cart object itself. callBack.finish runs only after a
     * successful response.
     */
    public static void getListingsForCart(String contactId, final ListingCart cartWithoutKeys, final TaskListener<ListingCart> callBack) {
        String listingCartId = cartWithoutKeys.getId();

        BaseCallback<SparkResponse<ListingCart>> callListener = new BaseCallback<SparkResponse<ListingCart>>(
            FlexMlsServiceFactory.instance().getEmissaryApiService().getCartForContact(contactId, listingCartId)) {
            @Override
            protected void doHandleResult(SparkResponse<ListingCart> result) {
                ResponseData<ListingCart> data = result.getResponseData();
                // Only the first result is used, so the response must hold at least one cart.
                ListingCart listingCartWithListingKeys = data.getResults().get(0);
                // The cart is changed in place, so every holder of this reference sees the new
                // ids.
                cartWithoutKeys.setListingIds(listingCartWithListingKeys.getListingIds());
                callBack.finish(true, cartWithoutKeys);
            }
        };

        CallExecutor.getInstance().executeCall(callListener);
    }

}
