/*
 * Fills the views of a listing-results row from a cursor for a SimpleCursorAdapter, choosing the
 * rendering by the target view's id. Each handled id reads its own column and often sibling
 * columns by name, such as majorChangeType, standardStatus or openHousesJson. It passes formatting
 * to ListingUtil, UiUtil or ListingActionUtil. Unhandled ids return false, so the adapter falls
 * back to its default binding. The constructor captures the activity, the callback fragment, the
 * results origin and, when enabled, a recommended cart looked up once and shared by every row's
 * action bar.
 */
package com.rentalio.flexmls.results;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.common.CursorListingIdSupplier;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.ui.GalleryPagerAdapter;
import com.rentalio.flexmls.ui.PagerContainer;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.ui.ViewPagerWithPagingToggle;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

class ListingViewBinder implements SimpleCursorAdapter.ViewBinder {

	private final static String LOG_TAG = GeneralUtil.logTagForClass(ListingViewBinder.class);
	private final FragmentActivity activity;
	private final Fragment listingActionsCallbackFragment;
	private Picasso picasso;
	private ResultsOrigin resultsOrigin;
	/**
	 * Stays null unless the constructor is told the recommended cart is enabled.
	 */
	private ListingCart recommendedCart;
	private final Gson gson;

	/**
	 * The activity comes from the fragment at construction time; if the fragment has none yet,
	 * activity is null and setViewValue declines every view.
	 */
	ListingViewBinder(Gson gson, Fragment listingActionsCallbackFragment,
			boolean recommendedCartEnabled, ResultsOrigin resultsOrigin) {
		this.gson = gson;
		this.resultsOrigin = resultsOrigin;
		this.picasso = Picasso.with(listingActionsCallbackFragment.getActivity());
		this.activity = listingActionsCallbackFragment.getActivity();
		this.listingActionsCallbackFragment = listingActionsCallbackFragment;
		if (recommendedCartEnabled) {
			// The cart is fetched through CartUtil with a listener that ignores its callback; only
			// the value returned here is kept.
			this.recommendedCart = CartUtil.getCartByName(VOWPortalCart.Recommended.name(), new TaskListener<ListingCart>() {

				@Override
				public void finish(boolean success, ListingCart result) {
					// result is not used here
				}
			}, false);
		}
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		// Without an activity nothing is bound here and the adapter's default handling applies.
		if (null == this.activity) {
			return false;
		}

		// The session is read on every bind; its dark-background flag changes how price and status
		// colors are applied.
		UserSession userSession = GeneralUtil.getUserSession();

		boolean darkBackground = userSession.isListingResultsDarkBackground();

		//
		// Determine if this is one we are going to handle
		//
		int id = view.getId();

		//
		// instantiate this before the switch
		//
		TextView textView;

		switch (id) {
			case R.id.public_remarks_text_view:
				textView = ((TextView) view);
				textView.setMaxLines(3);
				String remarks = cursor.getString(columnIndex);
				// Missing or whitespace-only remarks clear and hide the view.
				if (null != remarks && 0 < remarks.trim().length()) {
					textView.setText(remarks);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setText(null);
					textView.setVisibility(View.GONE);
				}
				break;
			case R.id.price_text_view:
				textView = ((TextView) view);
				// Price, change type and change time come from three columns of the same row, and
				// the price is formatted before being passed on.
				String majorChangeType = cursor.getString(cursor.getColumnIndex("majorChangeType"));
				long majorChangeTime = cursor.getLong(cursor.getColumnIndex("majorChangeTime"));
				ListingUtil.initPriceView(GeneralUtil.formatPrice(cursor.getDouble(columnIndex), true),
						majorChangeType,
						majorChangeTime,
						activity,
						textView, darkBackground);
				break;
			case R.id.quick_details_text_view:
				textView = ((TextView) view);
				textView.setText(cursor.getString(columnIndex));
				break;
			case R.id.image_view:
				String photoJson = cursor.getString(columnIndex);
				// The same photo JSON feeds both image ids: the large image asks for the Uri640
				// entry and the thumbnail for Uri300.
				String uri = ListingUtil.getPhotoUri(gson, photoJson, "Uri640");
				UiUtil.loadImage(this.activity, uri, (ImageView) view);
				break;
			case R.id.thumb_image_view:
				photoJson = cursor.getString(columnIndex);
				uri = ListingUtil.getPhotoUri(gson, photoJson, "Uri300");
				UiUtil.loadImage(this.activity, uri, (ImageView) view);
				break;
			case R.id.status_text_view:
				// The shown text comes from this column, while the color is chosen from the
				// standardStatus column together with the change type and time.
				String statusTextValue = cursor.getString(columnIndex);
				String status = cursor.getString(cursor.getColumnIndex("standardStatus"));
				String contingencyCode = cursor.getString(cursor.getColumnIndex("contingencyCode"));
				majorChangeType = cursor.getString(cursor.getColumnIndex("majorChangeType"));
				majorChangeTime = cursor.getLong(cursor.getColumnIndex("majorChangeTime"));

				textView = ((TextView) view);
				textView.setText(ListingUtil.buildStatusDisplay(
						statusTextValue, contingencyCode, majorChangeType, majorChangeTime));

				ListingUtil.setStatusColor(
						status,
						majorChangeType,
						majorChangeTime,
						this.activity.getResources(), textView, darkBackground);
				break;
			case R.id.address_line_one_text_view:
				textView = ((TextView) view);
				String cursorString = cursor.getString(columnIndex);
				textView.setText(cursorString);
				break;
			case R.id.address_line_two_text_view:
				textView = ((TextView) view);
				textView.setText(cursor.getString(columnIndex));
				break;
			case R.id.pager_container:
				// The media column holds a JSON array that backs a new gallery adapter on every
				// bind. The page indicator is found two parents above the pager container.
				JsonArray mediaItems = gson.fromJson(cursor.getString(columnIndex), JsonArray.class);

				PagerContainer pagerContainer = (PagerContainer) view;
				GalleryPagerAdapter pagerAdapter =
						new GalleryPagerAdapter(listingActionsCallbackFragment.getActivity(), null, mediaItems);
				pagerContainer.getViewPager().setAdapter(pagerAdapter);
				final int pageCount = pagerContainer.getViewPager().getAdapter().getCount();
				LinearLayout listingView = (LinearLayout) view.getParent().getParent();

				if (null != listingView) {
					final TextView pageNumberView = (TextView) listingView
							.findViewById(R.id.view_pager_indicator);
					if (0 >= mediaItems.size()) {
						pageNumberView.setVisibility(View.GONE);
					} else {
						// The indicator starts at page 1 of pageCount, for example page 1 of 4 for
						// four media items.
						pageNumberView.setVisibility(View.VISIBLE);
						pageNumberView.setText(String.format(
								activity.getString(R.string.xOfNPattern), 1, pageCount));
						ViewPagerWithPagingToggle viewPager = ((ViewPagerWithPagingToggle) pagerContainer.getViewPager());
						// Left padding is cleared while top, right and bottom are kept, and the
						// gap between pages is set to the right padding.
						viewPager.setPadding(0, viewPager.getPaddingTop(),
								viewPager.getPaddingRight(), viewPager.getPaddingBottom());
						// set the page margins to be the right padding
						viewPager.setPageMargin(viewPager.getPaddingRight());
						// With fewer than two items there is nothing to swipe to, so paging is
						// turned off; for example, one photo gives a fixed pager.
						if (2 > mediaItems.size()) {
							viewPager.setPagingEnabled(false);
						} else {
							viewPager.setPagingEnabled(true);
						}
						// pageCount is captured when the row is bound, so the indicator's total
						// reflects the media of that bind. A recycled row drops the listener of its
						// earlier bind.
						viewPager.clearOnPageChangeListeners();
						// On each page change the indicator shows index + 1, so index 2 of 4 reads
						// as page 3 of 4, and UiUtil adjusts the pager's left padding for that
						// position.
						pagerContainer.addPageSelectedListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int index) {
								pageNumberView.setText(String.format(
										activity.getString(R.string.xOfNPattern), index + 1, pageCount));
								UiUtil.setVariablePagerLeftPadding(pagerContainer.getViewPager(), index);
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
								// not interested in this event
							}

							@Override
							public void onPageScrollStateChanged(int state) {
								// not interested in this event
							}
						});
					}
				}
				break;
			case R.id.tour_tag_text_view:
				// For this id the bound column holds the open-houses JSON and the tour-of-homes
				// JSON is read by name.
				String openHousesJson = cursor.getString(columnIndex);
				String tourOfHomesJson = cursor.getString(cursor.getColumnIndex("tourOfHomesJson"));
				ListingUtil.initTourTag(
						gson.fromJson(openHousesJson, Listing.OpenHouse[].class),
						gson.fromJson(tourOfHomesJson, Listing.OpenHouse[].class), (TextView) view);
				break;
			case R.id.tour_line_layout:
				// Here the bound column is the tour-of-homes JSON and open houses are read by
				// name. Both arrays are still passed open houses first.
				tourOfHomesJson = cursor.getString(columnIndex);
				openHousesJson = cursor.getString(cursor.getColumnIndex("openHousesJson"));
				ListingUtil.initTourLine(
						gson.fromJson(openHousesJson, Listing.OpenHouse[].class),
						gson.fromJson(tourOfHomesJson, Listing.OpenHouse[].class), (ViewGroup) view);
				break;
			case R.id.cart_layout:
				// Cart icons are keyed by the row's listingId column, not by the bound column.
				ListingUtil.initCartIcons(cursor.getString(cursor.getColumnIndex("listingId")), view);
				break;
			case R.id.more_actions_button:
				// A Listing is built from the whole row. The action bar and full-listing setup run
				// only when the button sits in listing_actions_layout, while the actions button
				// itself is wired in every case.
				View actionsLayout = (View) view.getParent();
				Listing listing = new Listing();
				listing.initFromCursor(cursor);
				if (R.id.listing_actions_layout == actionsLayout.getId()) {
					ListingActionUtil.setupListingActionsBar(listing,
							recommendedCart, activity, actionsLayout, resultsOrigin);
					setupExtendedSummaryClickListener(view, listing, cursor);
				}
				ListingActionUtil.setupListingActionsButton(listing,
						activity.getSupportFragmentManager(), view, this.listingActionsCallbackFragment,
						resultsOrigin);
				break;
			default:
				// Returning false lets the adapter apply its default binding to views not handled
				// here.
				return false;
		}

		return true;
	}

	/**
	 * Applies full-listing setup to the view two levels above the button, passing a
	 * CursorListingIdSupplier built on this row's cursor along with the shared recommended cart.
	 */
	private void setupExtendedSummaryClickListener(View button, Listing listing, Cursor cursor) {
		View view = (View) ((View) button.getParent()).getParent();

		ListingActionUtil.setupFullListing(listing, recommendedCart,
				activity.getSupportFragmentManager(), view,
				new CursorListingIdSupplier(cursor), resultsOrigin);
	}
}
