/*
 * Parcelable pair of a MainNavTab and an int position, written as two ints so it can be saved in a
 * Bundle and rebuilt through CREATOR.
 */
package com.rentalio.flexmls.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.nav.MainNavTab;

public class NavigableFragmentBackStackEntry implements Parcelable {
	private MainNavTab tab;
	private int position;

	public MainNavTab getTab() {
		return tab;
	}

	public void setTab(MainNavTab tab) {
		this.tab = tab;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The tab is stored by its ordinal, with -1 for null; reordering the MainNavTab constants
		// changes which tab a saved entry restores to.
		dest.writeInt(tab == null ? -1 : tab.ordinal());
		dest.writeInt(position);
	}

	public static final Parcelable.Creator<NavigableFragmentBackStackEntry> CREATOR = new Parcelable.Creator<NavigableFragmentBackStackEntry>() {
		public NavigableFragmentBackStackEntry createFromParcel(Parcel in) {
			return new NavigableFragmentBackStackEntry(in);
		}

		public NavigableFragmentBackStackEntry[] newArray(int size) {
			return new NavigableFragmentBackStackEntry[size];
		}
	};

	public NavigableFragmentBackStackEntry(MainNavTab tab, int position) {
		this.tab = tab;
		this.position = position;
	}

	/**
	 * Reads in the same order writeToParcel wrote: the tab ordinal first, then the position.
	 */
	private NavigableFragmentBackStackEntry(Parcel in) {
		int tmpTab = in.readInt();
		// -1 restores a null tab; any other value indexes MainNavTab.values(), so a saved tab of
		// ordinal 2 becomes values()[2].
		this.tab = tmpTab == -1 ? null : MainNavTab.values()[tmpTab];
		this.position = in.readInt();
	}

	@Override
	public String toString() {
		return "NavigableFragmentBackStackEntry{" +
				"tab=" + tab +
				", position=" + position +
				'}';
	}
}
