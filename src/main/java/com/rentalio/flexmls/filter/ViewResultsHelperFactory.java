/*
 * Keeps one ViewResultsHelper per ResultsOrigin in a process-wide singleton map, creating helpers
 * lazily and tagging each with a tab index. storeState parcels only the helpers of one tab into a
 * Bundle through the nested Store, and restoreFromState merges those helpers back into the map.
 */
package com.rentalio.flexmls.filter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.FlexMlsApplication;

import java.util.HashMap;
import java.util.Map;

public class ViewResultsHelperFactory {

	private static ViewResultsHelperFactory theInstance;

	private static final String VIEW_RESULTS_HELPER_TAG = "VIEW_RESULTS_HELPER_UP_IN_HERE";

	/**
	 * One helper per origin regardless of tab, so a later request for the same origin from another
	 * tab returns the existing helper.
	 */
	private Map<ResultsOrigin, ViewResultsHelper> helperMap = new HashMap<ResultsOrigin, ViewResultsHelper>(5);

	private ViewResultsHelperFactory() {
		// nothing to do.
	}

	public static synchronized ViewResultsHelperFactory getInstance() {
		if (theInstance == null) {
			theInstance = new ViewResultsHelperFactory();
		}

		return theInstance;
	}

	/**
	 * Get the helper instance for the supplied origin.
	 *
	 * @param origin
	 * 		results origin
	 * @return helper instance
	 */
	public ViewResultsHelper getHelperForOrigin(final ResultsOrigin origin) {
		// getHelper has no such check.
		if (origin == null) {
			throw new IllegalArgumentException("ResultsOrigin must not be null!");
		}

		ViewResultsHelper helper = helperMap.get(origin);

		if (helper == null) {
			// The tab index is taken from the main activity's current tab at the time of first
			// request.
			int tabID = FlexMlsApplication.getInstance().getMainActivity().getCurrentTabIndex();
			helper = new ViewResultsHelper(tabID);
			helperMap.put(origin, helper);
		}
		return helper;
	}

	/**
	 * tabIndex is used only when creating; an existing helper is returned even if it belongs to
	 * another tab.
	 */
	public ViewResultsHelper getHelper(final ResultsOrigin origin, final int tabIndex) {
		ViewResultsHelper helper = helperMap.get(origin);
		if (helper == null) {
			helper = new ViewResultsHelper(tabIndex);
			helperMap.put(origin, helper);
		}
		return helper;
	}

	public void storeState(final Bundle outState, final int tabIndex) {
		Map<ResultsOrigin, ViewResultsHelper> temp = new HashMap<ResultsOrigin, ViewResultsHelper>();

		for (Map.Entry<ResultsOrigin, ViewResultsHelper> entry : helperMap.entrySet()) {
			ResultsOrigin origin = entry.getKey();
			ViewResultsHelper helper = entry.getValue();
			// Only this tab's helpers are saved, under one fixed key, so storing twice into the
			// same Bundle keeps the last set.
			if (tabIndex == helper.getTabIndex()) {
				temp.put(origin, helper);
			}
		}

		Store store = new Store(temp);

		outState.putParcelable(VIEW_RESULTS_HELPER_TAG, store);
	}

	public void restoreFromState(final Bundle savedState) {
		// Restored helpers replace any current helper held for the same origin.
		Store store = savedState.getParcelable(VIEW_RESULTS_HELPER_TAG);
		// Merges the saved helpers into the map, so helpers already restored for other tabs are
		// kept.
		helperMap.putAll(store.getHelperMap());
	}

	/**
	 * Parcelable holder for the helper map.
	 */
	private static class Store implements Parcelable {

		public static final Creator<Store> CREATOR = new Creator<Store>() {

			@Override
			public Store[] newArray(final int size) {
				return new Store[size];
			}

			@Override
			public Store createFromParcel(final Parcel in) {
				return new Store(in);
			}
		};

		private Store(final Map<ResultsOrigin, ViewResultsHelper> helperMap) {
			this.helperMap = helperMap;
		}

		/**
		 * Reads the count, then ordinal and helper pairs in the order writeToParcel wrote them;
		 * ordinals map back through ResultsOrigin.values(), so the enum order must not change.
		 */
		private Store(final Parcel in) {
			int size = in.readInt();

			this.helperMap = new HashMap<ResultsOrigin, ViewResultsHelper>(size);

			for (int i = 0; i < size; i++) {
				int key = in.readInt();
				this.helperMap.put(ResultsOrigin.values()[key],
						(ViewResultsHelper) in.readParcelable(ViewResultsHelper.class.getClassLoader()));
			}

		}

		private Map<ResultsOrigin, ViewResultsHelper> helperMap;

		public Map<ResultsOrigin, ViewResultsHelper> getHelperMap() {
			return helperMap;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// The size goes first so the reader knows how many pairs follow.
			dest.writeInt(helperMap.size());
			for (ResultsOrigin key : helperMap.keySet()) {
				dest.writeInt(key.ordinal());
				ViewResultsHelper helper = helperMap.get(key);
				dest.writeParcelable(helper, 0);
			}
		}

	}

}
