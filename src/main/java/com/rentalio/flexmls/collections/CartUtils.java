/*
 * Provides static helpers that find a contact's listing cart by name and add or remove a listing
 * on it through the Emissary API service. They keep the caller's ListingCart object in step with
 * the server. A lookup returns the cart at once and fills in its listing ids later from an
 * asynchronous request. After the server accepts an add or remove, the cart's local id list is
 * edited in place. If the People tab's results helper is showing that same cart, its filter is
 * rebuilt from the first 25 ids and an "UPDATE_RESULTS" local broadcast is sent. On failure,
 * ApiUtil's error handler runs and the completion listener is not called.
 */
package com.rentalio.flexmls.collections;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartUtils {

   //////////////////////////////////////////////////////////////////////////////////////////////////
   // STATIC VARS
   //////////////////////////////////////////////////////////////////////////////////////////////////
   private final static String LOG_TAG = GeneralUtil.logTagForClass(CartUtils.class);

   //////////////////////////////////////////////////////////////////////////////////////////////////
   // PUBLIC MEMBERS
   //////////////////////////////////////////////////////////////////////////////////////////////////

   public static ListingCart getContactCartByName(String contactId, String name, List<ListingCart> listingCarts) {
      // Names are compared case-insensitively, and the first match in list order wins. For
      // example, "favorites" matches a cart named "Favorites". The method returns null when
      // contactId or the list is null or when no cart matches.
      ListingCart returnCart = null;
      if (contactId != null && listingCarts != null) {
         for (ListingCart cart : listingCarts) {
            if (name.equalsIgnoreCase(cart.getName())) {
               returnCart = cart;
               break;
            }
         }
         // Retrieve listing ids if we haven't already
         if (returnCart != null && returnCart.getListingIds() == null) {
            // The fetch is asynchronous, so the cart returned here may still have null listing
            // ids; they are set only when the response arrives.
            getListingsForContactCart(contactId, returnCart);
         }
      }
      return returnCart;
   }

   /**
    * Copies only the listing ids from the server's copy onto the object the caller already holds,
    * so every holder of that reference sees them once the response arrives. The first result in
    * the response is taken as the cart, and the method returns before the request completes.
    */
   public static void getListingsForContactCart(String contactId, final ListingCart listingCart) {
      FlexMlsServiceFactory.instance().getEmissaryApiService().getCartForContact(
         contactId,
         listingCart.getId(),
         new Callback<SparkResponse<ListingCart>>() {
            @Override
            public void success(SparkResponse<ListingCart> listingCartSparkResponse, Response response) {
               ListingCart updatedCart = listingCartSparkResponse.getResponseData().getResults().get(0);
               listingCart.setListingIds(updatedCart.getListingIds());
            }

            @Override
            public void failure(RetrofitError error) {
               // On failure the cart's listing ids are left as they were, for example null, so a
               // later getContactCartByName call requests them again.
               ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
            }
         }
      );
   }


   /**
    * Sends a one-element ListingIds list for the cart. The local cart, the results filter and
    * completionListener.complete(true) are touched only after the server reports success.
    */
   public static void addListingToContactCart(
      String contactId,
      final ListingCart listingCart,
      final String listingId,
      NavFragment frag,
      final CompletionListener completionListener
   )
   {
      // Build the list
      List<String> listingIds = new ArrayList<>(1);
      listingIds.add(listingId);

      // Build map, then request
      Map<String, List<String>> listingIdsMap = new HashMap<>();
      // The request body is a SparkRequest whose data maps the key "ListingIds" to the list of ids
      // being added.
      listingIdsMap.put("ListingIds", listingIds);
      SparkRequest<Map<String, List<String>>> listingIdsRequest = new SparkRequest<>();
      listingIdsRequest.setData(listingIdsMap);

      // Call
      FlexMlsServiceFactory.instance().getEmissaryApiService().addToCartForContact(
         listingIdsRequest,
         contactId,
         listingCart.getId(),
         new Callback<SparkResponse>() {
            @Override
            public void success(SparkResponse sparkResponse, Response response) {
               List<String> listingIds = listingCart.getListingIds();
               // The cart's listing ids must already be loaded, because the list is appended to in
               // place rather than refetched.
               listingIds.add(listingId);
               // Update helpers if this applies
               MainNavTab tab = MainNavTab.PEOPLE;
               // Only the People tab's helper is checked; results shown under other tabs are not
               // rebuilt here.
               ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(tab);
               if (listingCart.getId().equals(viewResultsHelper.getContactCartId())) {
                   // At most the first 25 ids go into the filter, each quoted with ' and joined by
                   // commas. For example, with 30 ids subList(0, 25) is used, so an id added in
                   // 30th place is not in the filter.
                   String filter = ApiUtil.getInstance().fieldEqualsValueList(StandardFieldName.ListingKey.name(), listingIds.subList(0, Math.min(25, listingIds.size())), "'", ",");
                   viewResultsHelper.setSimpleFilterString(filter);
                   // Post notification
                   Intent intent = new Intent("UPDATE_RESULTS");
                   // Parts of the app registered locally for "UPDATE_RESULTS" can then reload
                   // using the filter just set.
                   LocalBroadcastManager.getInstance(FlexMlsApplication.getInstance().getMainActivity()).sendBroadcast(intent);
               }
               // Done
               completionListener.complete(true);
            }

            @Override
            public void failure(RetrofitError error) {
               ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
            }
         }
      );
   }

   /**
    * This is used to remove a listing from a contact cart.
    * @param contactId not null contact identifier
    * @param cart cart to remove the listing from
    * @param listingId id of the listing to be removed
    * @param frag fragment involved
    * @param completionListener callback, called with true once the listing is removed
    */
   public static void removeListingFromContactCart(
      final String contactId,
      final ListingCart cart,
      final String listingId,
      NavFragment frag,
      final CompletionListener completionListener
   )
   {
      // Call
      FlexMlsServiceFactory.instance().getEmissaryApiService().removeListingFromContactCart(
         contactId,
         cart.getId(),
         listingId,
         new Callback<SparkResponse>() {
            @Override
            public void success(SparkResponse sparkResponse, Response response) {
               // Remove from the list we have
               List<String> listingIds = cart.getListingIds();
               // The local list is edited in place after the server confirms, so the cached cart
               // matches the server without another fetch.
               GeneralUtil.removeEqualElement(listingId, listingIds);
               // Update helpers if this applies
               MainNavTab tab = MainNavTab.PEOPLE;
               ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(tab);
               if (cart.getId().equals(viewResultsHelper.getContactCartId())) {
                  // The same 25-id cap applies as when adding. For example, with 26 ids, removing
                  // one of the first 25 moves the 26th id into the filter.
                  String filter = ApiUtil.getInstance().fieldEqualsValueList(StandardFieldName.ListingKey.name(), listingIds.subList(0, Math.min(25, listingIds.size())), "'", ",");
                  viewResultsHelper.setSimpleFilterString(filter);
                  // Post notification
                  Intent intent = new Intent("UPDATE_RESULTS");
                  LocalBroadcastManager.getInstance(FlexMlsApplication.getInstance().getMainActivity()).sendBroadcast(intent);
               }
               // Done
               completionListener.complete(true);
            }

            @Override
            public void failure(RetrofitError error) {
               ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
            }
         }
      );

   }
}
