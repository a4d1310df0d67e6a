/*
 * Adds or removes listings in carts through the API and keeps the in-memory cart and the shown
 * results in step. After a successful add or remove, the cart's local listing id list is updated.
 * When that cart is the one being shown, the results filter is rebuilt from its first 100 keys and
 * RESULTS_UPDATE is posted before the listener completes. addListingsToPortalCart chains two
 * calls: it fetches the contact's portal carts, finds the one named after the requested
 * VOWPortalCart, then adds the listings to it and shows a toast.
 */
package com.rentalio.flexmls.collections;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.listingactions.ContactCartHelper;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CartUtil extends BaseCartUtil {

    /**
     * cartWithKeys must already have its listing ids loaded, as getCartByName does, because
     * success appends to getListingIds(). callBack is completed only from the success handler.
     */
    public static void addListingsToContactCart(String contactId, final ListingCart cartWithKeys, final List<String> listingKeys,
                                                final CompletionListener callBack, final ResultsOrigin filterOrigin) {
        Map<String, List<String>> parameters = new HashMap<String, List<String>>();
        // The request body maps "ListingIds" to the keys being added.
        parameters.put("ListingIds", listingKeys);
        SparkRequest<Map<String, List<String>>> request = new SparkRequest<Map<String, List<String>>>();
        request.setData(parameters);

        BaseCallback<SparkResponse> addCall = new BaseCallback<SparkResponse>(
            FlexMlsServiceFactory.instance().getEmissaryApiService().addToCartForContact(request, contactId, cartWithKeys.getId())) {

            @Override
            protected void doHandleResult(SparkResponse result) {
                List<String> aCartKeys = cartWithKeys.getListingIds();

                aCartKeys.addAll(listingKeys);

                ViewResultsHelper filterHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(filterOrigin);

                ContactCartHelper ccHelper = ContactCartHelperFactory.getInstance().getHelper();
                String showingCartId = ccHelper.getShowingCartId();

                // Only the cart being shown refreshes the results; for any other cart only the
                // local id list changes.
                if (cartWithKeys.getId().equals(showingCartId)) {
                    // The filter takes at most the first 100 keys. Example: 130 keys give
                    // subList(0, 100), and 40 keys give all 40.
                    final String filterByKeys = ApiUtil.fieldEqualsValueList(StandardFieldName.ListingKey.name(),
                        aCartKeys.subList(0, Math.min(100, aCartKeys.size())), "'", ",");

                    filterHelper.setSimpleFilterString(filterByKeys);
                    EventBus.getDefault().post(BusEvent.RESULTS_UPDATE);
                }

                callBack.complete(true);
            }
        };

        CallExecutor.getInstance().executeCall(addCall);
    }

    /**
     * Needs the same preconditions as the add method, but removes one key with a single API call.
     */
    public static void removeListingFromContactCart(String contactId, final ListingCart cartWithKeys, final String listingKey,
                                                    final CompletionListener callBack, final ResultsOrigin filterOrigin) {
        BaseCallback<SparkResponse> removeCall = new BaseCallback<SparkResponse>(
            FlexMlsServiceFactory.instance().getEmissaryApiService().removeListingFromContactCart(contactId, cartWithKeys.getId(), listingKey)) {

            @Override
            protected void doHandleResult(SparkResponse result) {
                List<String> aCartKeys = cartWithKeys.getListingIds();
                // The local list drops the removed key so the rebuilt filter no longer includes
                // it.
                GeneralUtil.removeEqualElement(listingKey, aCartKeys);

                ViewResultsHelper filterHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(filterOrigin);

                ContactCartHelper ccHelper = ContactCartHelperFactory.getInstance().getHelper();
                String showingCartId = ccHelper.getShowingCartId();

                if (cartWithKeys.getId().equals(showingCartId)) {
                    // Rebuilt from the first 100 remaining keys, the same as after an add.
                    String filterByKeys = ApiUtil.fieldEqualsValueList(StandardFieldName.ListingKey.name(),
                        aCartKeys.subList(0, Math.min(100, aCartKeys.size())), "'", ",");

                    filterHelper.setSimpleFilterString(filterByKeys);
                    EventBus.getDefault().post(BusEvent.RESULTS_UPDATE);
                }

                callBack.complete(true);
            }
        };

        CallExecutor.getInstance().executeCall(removeCall);
    }

    /**
     * This allows you to add Favs, Rejects, and Removed, and maybe other future VOW carts
     */
    public static void addListingsToPortalCart(final List<String> listingKeys, final String contactId, final VOWPortalCart aCart) {
        // Fetch all portal carts and find the id of the one whose name matches the requested cart.
        BaseCallback<SparkResponse<ListingCart>> vowCartsCall = new BaseCallback<SparkResponse<ListingCart>>(
            FlexMlsServiceFactory.instance().getEmissaryApiService().getPortalCartsForContact(contactId)) {
            @Override
            protected void doHandleResult(SparkResponse<ListingCart> result) {
                ResponseData<ListingCart> responseData = result.getResponseData();
                List<ListingCart> vowCarts = responseData.getResults();
                // When no cart name matches, cartId is "" and the add request is still sent with
                // that id.
                final String cartId = findVowPortalCartId(vowCarts, aCart);

                SparkRequest<Map<String, List<String>>> addRequest = new SparkRequest<Map<String, List<String>>>();
                final Map<String, List<String>> listingIdsParam = new HashMap<String, List<String>>();
                listingIdsParam.put("ListingIds", listingKeys);
                addRequest.setData(listingIdsParam);

                BaseCallback<SparkResponse> addListener = new BaseCallback<SparkResponse>(
                    FlexMlsServiceFactory.instance().getEmissaryApiService().addToCartForContact(addRequest, contactId, cartId)) {
                    @Override
                    protected void doHandleResult(SparkResponse result) {
                        // The toast appears only after the add succeeds.
                        UiUtil.showToast(R.string.add_to_portal_collection_success);
                    }
                };

                CallExecutor.getInstance().executeCall(addListener);
            }
        };

        // Only the portal-cart lookup starts here; the add request is sent from its result
        // handler.
        CallExecutor.getInstance().executeCall(vowCartsCall);
    }

    /**
     * Returns empty string if not found.
     */
    public static String findVowPortalCartId(List<ListingCart> carts, VOWPortalCart expectedCart) {
        for (ListingCart cart : carts) {
            // The comparison is exact and case-sensitive against the enum constant name, and the
            // first match wins.
            if (cart.getName().equals(expectedCart.name())) {
                return cart.getId();
            }
        }
        return "";
    }

}
