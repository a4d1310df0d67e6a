/*
 * Adapts listing carts to a list, showing either all carts or only those of one contact when
 * contactId is set, in one of two row layouts chosen by the resource id. It also acts as the
 * list's scroll listener and loads carts 25 per page on demand. onScroll and the first-fetch
 * methods call fetchData, which sets isRetrieving and calls fetchData2 to send the request.
 * dataRetrieved then stores the pagination, replaces or appends the items, and clears the busy
 * state through retrievalFinished. setProgressBar must be called before any fetch, because
 * fetching shows the bar and finishing hides it.
 */
package com.rentalio.flexmls.collections;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartsAdapter extends ArrayAdapter<ListingCart> implements AbsListView.OnScrollListener {

   //////////////////////////////////////////////////////////////////////////////////////////////////
   // STATIC VARS
   //////////////////////////////////////////////////////////////////////////////////////////////////
   private static final String LOG_TAG = GeneralUtil.logTagForClass(CartsAdapter.class);

   /**
    * This is how many rows from the end of the list the visible window may reach before onScroll
    * starts loading the next page.
    */
   private final static int FETCH_LIMIT = 5;

   //////////////////////////////////////////////////////////////////////////////////////////////////
   // CLASSES
   //////////////////////////////////////////////////////////////////////////////////////////////////

   private class ViewHolder {
      private TextView titleView;
      private TextView valueView;
   }
   //////////////////////////////////////////////////////////////////////////////////////////////////
   // PUBLIC MEMBERS
   //////////////////////////////////////////////////////////////////////////////////////////////////
   public CartsAdapter(Context context, int resource, String contactId) {
      // resource is also handed to ArrayAdapter, but getView inflates the layouts itself and uses
      // this value only to pick between them.
      super(context, resource);
      this.resource = resource;
      this.contactId = contactId;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View result = null;
      // A layout other than the two supported ones gets a logged error and a null row view.
      if (resource == R.layout.list_item_with_right_text) {
         result = getViewWithTitleValue(position, convertView, parent);
      } else if (resource == R.layout.list_item_checkable) {
         result = getViewCheckable(position, convertView, parent);
      } else {
         Log.e(LOG_TAG, "CollectionsAdapter does not support this cell layout");
      }
      // Done
      return result;
   }

   /////////////////////////////////////////////////////////////////////////////////
   // AbsListView.OnScrollListener impl

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {}

   /**
    * The ListView calls this on every scroll. totalItemCount > 0 keeps an empty list from
    * triggering a load here, and isRetrieving stops a second request while one is in flight.
    */
   @Override
   public final void onScroll(
      AbsListView view,
      int firstVisibleItem,
      int visibleItemCount,
      int totalItemCount
   )
   {
      // Fires once the visible window ends FETCH_LIMIT or fewer items before the end. Example:
      // 25 items, first 15, 5 visible gives 20 >= 20.
      if (totalItemCount > 0 && firstVisibleItem+visibleItemCount >= totalItemCount-FETCH_LIMIT && moreDataAvailable() && !isRetrieving) {
         fetchData();
      }
   }

   /**
    * Clearing pagination makes getTargetPage return 1 and makes dataRetrieved replace the items.
    * fetchData still does nothing if a request is already running.
    */
   public void performFirstFetch() {
      pagination = null;
      fetchData();
   }

   /**
    * Fetches only when no page has been loaded yet, so a later call keeps the pages already shown.
    */
   public void performFirstFetchIfNecessary() {
      if (!hasPagination()) {
         fetchData();
      }
   }

   /**
    * fetchData sets isRetrieving before calling this. Every success and failure callback ends in
    * retrievalFinished, which clears the flag.
    */
   public void fetchData2() {
      // Set busy
      getProgressBar().setVisibility(View.VISIBLE);
      // Build the request data
      Map<String, String> options = new HashMap<>(5);
      // Asks for the page after the last one loaded, 25 carts per page. The response's pagination
      // is then stored by dataRetrieved and read by moreDataAvailable.
      options.put("_page", String.valueOf(getTargetPage()));
      options.put("_pagination", "1");
      options.put("_limit", String.valueOf(25));

      // Fetch with contact id if needed
      if (contactId != null) {
         // With a contact id, only that contact's carts are requested; otherwise all carts are.
         FlexMlsServiceFactory.instance().getEmissaryApiService().getCartsForContact(
            options,
            contactId,
            new Callback<SparkResponse<ListingCart>>() {
               @Override
               public void success(SparkResponse<ListingCart> sparkContactSparkResponse, Response response) {
                  dataRetrieved(sparkContactSparkResponse.getResponseData().getResults(), sparkContactSparkResponse.getResponseData().getPagination());
               }

               @Override
               public void failure(RetrofitError error) {
                  ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
                  // Clears the busy state so scrolling can try again. Pagination is unchanged, so
                  // the same page is requested next time.
                  retrievalFinished();
               }
            }
         );
      }
      // Regular fetch
      else {
         FlexMlsServiceFactory.instance().getEmissaryApiService().getCarts(
            options,
            new Callback<SparkResponse<ListingCart>>() {
               @Override
               public void success(SparkResponse<ListingCart> sparkContactSparkResponse, Response response) {
                  dataRetrieved(sparkContactSparkResponse.getResponseData().getResults(), sparkContactSparkResponse.getResponseData().getPagination());
               }

               @Override
               public void failure(RetrofitError error) {
                  ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
                  retrievalFinished();
               }
            }
         );
      }
   }
   //////////////////////////////////////////////////////////////////////////////////////////////////
   // PRIVATE MEMBERS
   //////////////////////////////////////////////////////////////////////////////////////////////////

   private final int resource;
   private final String contactId;
   /**
    * This holds the paging state from the last response, and null means no page has been loaded
    * since the last first fetch.
    */
   private ResponseData.Pagination pagination;
   private ProgressBar progressBar;
   /**
    * This is true from fetchData until retrievalFinished and blocks overlapping requests.
    */
   private boolean isRetrieving;

   /**
    * Recycled rows reuse the ViewHolder kept in the view tag, so findViewById and the icon setup
    * run only when a row is first inflated. Each row shows the cart's name on the left and its
    * listing count on the right.
    */
   private View getViewWithTitleValue(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewHolder holder;
      // Create the view if needed
      if (convertView == null) {
         // Create the view
         convertView = inflater.inflate(R.layout.list_item_with_right_text, parent, false);
         // Set up the holder
         holder = new ViewHolder();
         holder.titleView = (TextView)convertView.findViewById(R.id.title);
         Drawable icon = parent.getResources().getDrawable(R.drawable.portal_collections_icons_custom);
         holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
         holder.valueView = (TextView)convertView.findViewById(R.id.right_text);
         convertView.setTag(holder);
      } else {
         // Retrieve the existing holder
         holder = (ViewHolder)convertView.getTag();
      }
      // Retrieve the cart
      ListingCart listingCart = getItem(position);
      // Set the title view
      holder.titleView.setText(listingCart.getName());
      // Set the right text ("value") text
      holder.valueView.setText(String.format("%d", listingCart.getListingCount()));
      // Done
      return convertView;
   }

   /**
    * The checkable layout's root must be a CheckedTextView, because convertView is cast to it
    * directly.
    */
   private View getViewCheckable(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Create the view if needed
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.list_item_checkable, parent, false);
      }
      // Retrieve the checked text view
      CheckedTextView checkedTextView = (CheckedTextView)convertView;
      // Retrieve the cart
      ListingCart listingCart = getItem(position);
      // Parse the title, if it's a VOW collection, get a prettier name
      String cartTitle;
      try {
         // A name matching a VOWPortalCart constant shows that constant's string resource. Any
         // other name makes valueOf throw IllegalArgumentException, and a null name throws
         // NullPointerException; in either case the raw name is shown.
         VOWPortalCart vowPortalCart = VOWPortalCart.valueOf(listingCart.getName());
         cartTitle = parent.getResources().getString(vowPortalCart.displayNameId);
      } catch (IllegalArgumentException | NullPointerException ex) {
         cartTitle = listingCart.getName();
      }
      // Set the title
      checkedTextView.setText(cartTitle);
      // Done
      return convertView;
   }

   /**
    * Page 1, or a response without pagination, replaces the items; later pages are appended. For
    * example, with pages 1 and 2 shown (50 carts), page 3's carts are added after those 50.
    */
   private void dataRetrieved(List<ListingCart> data, ResponseData.Pagination p) {
      pagination = p;
      // Append our adapter data
      if (hasPagination() && p.getCurrentPage() > 1) {
         addAll(data);
      }
      // Set all of our adapter data
      else {
         clear();
         addAll(data);
      }
      // Done retrieving
      retrievalFinished();
   }

   private void retrievalFinished() {
      progressBar.setVisibility(View.GONE);
      isRetrieving = false;
   }

   /**
    * For example, a current page of 2 gives 3, while no pagination or a current page of 0 gives 1.
    */
   private int getTargetPage() {
      int targetPage = 1;
      if (pagination != null && pagination.getCurrentPage() > 0) {
         targetPage = pagination.getCurrentPage()+1;
      }
      return targetPage;
   }

   private boolean hasPagination() {
      return pagination != null;
   }

   private boolean moreDataAvailable() {
      // Before any page is loaded, more data is assumed. After that, this is true while the
      // current page is below the total, for example page 2 of 3.
      return !hasPagination() || (pagination.getTotalPages() > pagination.getCurrentPage());
   }

   private void fetchData() {
      if (!isRetrieving) {
         isRetrieving = true;
         fetchData2();
      }
   }

   public ProgressBar getProgressBar() {
      return progressBar;
   }

   public void setProgressBar(ProgressBar progressBar) {
      this.progressBar = progressBar;
   }
}
