/*
 * Shows one listing's details under a toolbar whose items step through an ordered list of listing
 * ids, toggle the listing in a shared selected collection, and open an editor. initToolbarMenu
 * wires the items and a click listener. Each next or previous step replaces listingId, calls
 * getListing, then resyncs button enablement and the selection icon. When a listing arrives,
 * listingRetrieved rebuilds the tour and open-house sections and, for listings reached from
 * MY_LISTINGS, shows or hides the edit item by the listing's permissions. Fragment results can
 * also report a selection change, which updates only the select icon.
 */
package com.rentalio.flexmls.results;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingTracking;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.collections.BaseSelectedCollection;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.google.gson.Gson;

import java.util.Map;

/**
 * listingIds, listingId, listing, rootView and resultsOrigin are inherited state that the
 * navigation, tracking and rendering below read, and that the next and previous actions overwrite.
 */
public class ListingDetailsFragment extends BaseListingDetailsFragment implements FragmentResultListener {

	/**
	 * The menu item fields stay null until initToolbarMenu runs.
	 */
	private MenuItem nextListingMenuItem;
	private MenuItem previousListingMenuItem;
	private MenuItem selectListingMenuItem;
	private MenuItem editListingMenuItem;

	@Override
	protected void initToolbarMenu(Toolbar toolbar) {
		toolbar.inflateMenu(R.menu.menu_listing_details);
		Menu menu = toolbar.getMenu();
		previousListingMenuItem = menu.findItem(R.id.action_previous);
		nextListingMenuItem = menu.findItem(R.id.action_next);
		// Runs before selectListingMenuItem is looked up, so on first inflate its nested
		// setListingSelectedState call sees null and returns; the call two lines down then sets
		// the icon.
		setNavigationButtonState();
		selectListingMenuItem = menu.findItem(R.id.action_select);
		editListingMenuItem = menu.findItem(R.id.action_edit);
		setListingSelectedState();

		toolbar.setOnMenuItemClickListener(new MenuItemClickListener());
	}

	/**
	 * Must run after the item's enabled flag is set, since that flag picks between the plain
	 * drawable and a gray-tinted one.
	 */
	private void setButtonImage(int imageId, MenuItem item) {
		Drawable drawable = getResources().getDrawable(imageId);
		Drawable resultDrawable = item.isEnabled() ? drawable : convertDrawableToGrayScale(drawable);
		item.setIcon(resultDrawable);
	}

	/**
	 * Works from the position of listingId in listingIds. With ids [a, b, c]: at a, index 0
	 * disables previous; at c, 2 + 1 == 3 disables next; with one id, both are disabled. An id
	 * that is absent gives -1, so both stay enabled unless the list is empty.
	 */
	private void setNavigationButtonState() {
		// Both are reset first because an earlier step may have disabled one of them.
		nextListingMenuItem.setEnabled(true);
		previousListingMenuItem.setEnabled(true);
		int currentListingIndex = listingIds.indexOf(listingId);
		if (currentListingIndex == 0) {
			previousListingMenuItem.setEnabled(false);
		}
		if (currentListingIndex + 1 == listingIds.size()) {
			nextListingMenuItem.setEnabled(false);
		}
		setButtonImage(R.drawable.icon_listing_previous, previousListingMenuItem);
		setButtonImage(R.drawable.icon_listing_next, nextListingMenuItem);
		setListingSelectedState();
	}

	@Override
	protected Map<String, String> getListingTrackingParameters(String listingId) {
		ViewResultsHelper helper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

		// The id is added to the origin's viewed history before the session check, so it is
		// recorded even when no tracking parameters come back.
		helper.addViewedListing(listingId);

		UserSession us = FlexMlsApplication.getInstance().getDataManager().getUserSession();

		// Without a session, null is returned in place of a parameter map.
		if (null == us) {
			return null;
		}

		ListingTracking tracking =
				new ListingTracking(listingId, helper.getViewedListings(), "private",
						us.getId());

		return tracking.getParameterMap();
	}

	private void setListingSelectedState() {
		if (null == selectListingMenuItem) {
			return;
		}
		// The icon reflects membership in the shared BaseSelectedCollection.
		if (BaseSelectedCollection.getInstance().isSelected(listingId)) {
			selectListingMenuItem.setIcon(R.drawable.icon_selected);
		} else {
			selectListingMenuItem.setIcon(R.drawable.icon_unselected);
		}
	}

	@Override
	protected boolean allowPhoneNumbers() {
		return true;
	}

	@Override
	protected void listingRetrieved(Listing result) {
		// The base class handles the result first. A null result leaves the tour sections and edit
		// item as the previous listing left them.
		super.listingRetrieved(result);

		if (null != result) {
			initTours();
			// Only this origin touches the edit item, so for other origins it keeps its state from
			// the inflated menu.
			if (ResultsOrigin.MY_LISTINGS == resultsOrigin) {
				initListingEdit(result);
			}
		}
	}

	private void initListingEdit(Listing listingResult) {
		if (null != listingResult) {
			// Shown for an editable listing and hidden for one that is not, so stepping from one to
			// the other updates it.
			Listing.Permissions permissions = new Gson().fromJson(listingResult.getPermissionsJson(), Listing.Permissions.class);
			editListingMenuItem.setVisible(permissions.isEditable());
		} else {
			editListingMenuItem.setVisible(false);
		}
	}

	/**
	 * Also called on every listing step, so both containers are emptied first to keep rows from
	 * piling up across listings.
	 */
	private void initTours() {
		View tourHeaderView = rootView.findViewById(R.id.tour_header);
		View openHouseHeaderView = rootView.findViewById(R.id.open_house_header);
		ViewGroup tourLineLayout = (ViewGroup) rootView.findViewById(R.id.tour_layout);
		ViewGroup openHouseLineLayout = (ViewGroup) rootView.findViewById(R.id.open_house_layout);

		tourLineLayout.removeAllViews();
		openHouseLineLayout.removeAllViews();

		// A null listing is logged as an anomaly and all four tour and open-house views are
		// hidden.
		if (null == this.listing) {
			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format(
					"initTours has a null listing for id %s", listingId));
			tourHeaderView.setVisibility(View.GONE);
			tourLineLayout.setVisibility(View.GONE);
			openHouseHeaderView.setVisibility(View.GONE);
			openHouseLineLayout.setVisibility(View.GONE);
			return;
		}

		Listing.OpenHouse[] tourOfHomes;
		Listing.OpenHouse[] openHouses;

		try {
			tourOfHomes = this.listing.getTourOfHomes();
			openHouses = this.listing.getOpenHouses();
		} catch (NullPointerException npe) {
			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format(
					"Null pointered on listing %s while grabbing tours/openhouses", listingId));
			// fall back to no tours/open houses so the sections get hidden
			tourOfHomes = new Listing.OpenHouse[0];
			openHouses = new Listing.OpenHouse[0];
		}

		// Dates are parsed as MM/dd/yyyy and reformatted with the date_pattern resource. An index
		// loop is used so each row's handler knows its position.
		for (int i = 0; i < tourOfHomes.length; i++) {
			String fromDate = DateUtil.format(DateUtil.parse(tourOfHomes[i].getDate(), "MM/dd/yyyy"),
					getString(R.string.date_pattern));
			String timespan = ListingUtil.getTimeRange(tourOfHomes[i]);
			final int index = i;

			View.OnClickListener tourOfHomeOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the listing field when the row is tapped and opens the tour at the
					// captured position.
					TourFragment.newInstance(listing, index).show(getFragmentManager());
				}

			};

			UiUtil.addListItemTwo(getActivity(), tourLineLayout, R.layout.list_item_two, 0,
					fromDate, timespan, tourOfHomeOnClickListener);
		}

		for (Listing.OpenHouse openHouse : openHouses) {
			String fromDate = DateUtil.format(DateUtil.parse(openHouse.getDate(), "MM/dd/yyyy"),
					getString(R.string.date_pattern));
			String timespan = ListingUtil.getTimeRange(openHouse);

			// Open-house rows get no click handler.
			View.OnClickListener openHouseOnClickListener = null;

			UiUtil.addListItemTwo(getActivity(), openHouseLineLayout, R.layout.list_item_two, 0,
					fromDate, timespan, openHouseOnClickListener);
		}

		// Each header and list is shown only when it has at least one entry; for example, two
		// tours and no open houses show only the tour section.
		tourHeaderView.setVisibility(0 < tourOfHomes.length ? View.VISIBLE : View.GONE);
		tourLineLayout.setVisibility(0 < tourOfHomes.length ? View.VISIBLE : View.GONE);
		openHouseHeaderView.setVisibility(0 < openHouses.length ? View.VISIBLE : View.GONE);
		openHouseLineLayout.setVisibility(0 < openHouses.length ? View.VISIBLE : View.GONE);

		return;
	}

	@Override
	protected boolean allowAgentOfficeDrillDown() {
		return true;
	}

	@Override
	public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
		// Only LISTING_ACTION results with a selected or deselected code are acted on; the
		// collection itself is not changed here, only the icon.
		switch (requestCode) {
			case LISTING_ACTION:
				switch (resultCode) {
					case LISTING_SELECTED:
						onListingSelected(true);
						break;
					case LISTING_DESELECTED:
						onListingSelected(false);
						break;
				}
				break;
		}

	}

	private void onListingSelected(boolean selected) {
		selectListingMenuItem.setIcon(selected ? R.drawable.icon_selected : R.drawable.icon_unselected);
	}

	private static Drawable convertDrawableToGrayScale(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		// mutate() keeps the gray tint from reaching other drawables that share the same loaded
		// state. SRC_IN paints gray only where the icon has pixels, so its shape stays.
		Drawable res = drawable.mutate();
		res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		return res;
	}

	private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				// Uses index + 1, which stays in range because setNavigationButtonState disables
				// next at the last position.
				case R.id.action_next: {
					int currentListingIndex = listingIds.indexOf(listingId);
					listingId = listingIds.get(currentListingIndex + 1);
					getListing(listingId);
					setNavigationButtonState();
					return true;
				}
				case R.id.action_previous: {
					int currentListingIndex = listingIds.indexOf(listingId);
					listingId = listingIds.get(currentListingIndex - 1);
					getListing(listingId);
					setNavigationButtonState();
					return true;
				}
				// Toggles membership in the shared collection, then redraws the icon from it.
				case R.id.action_select: {
					if (BaseSelectedCollection.getInstance().isSelected(listingId)) {
						BaseSelectedCollection.getInstance().removeListing(listingId);
					} else {
						BaseSelectedCollection.getInstance().addListing(listingId);
					}
					setListingSelectedState();
					return true;
				}
				case R.id.action_edit: {
					// Opens the editor on the currently loaded listing field.
					EditListingFragment.newInstance(listing).show(getFragmentManager());
					return true;
				}
			}
			// Unhandled ids return false so the toolbar treats the click as not consumed.
			return false;
		}

	}

	@Override
	protected boolean supportsHistory() {
		return true;
	}

}
