package com.rentalio.flexmls.util;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Row model for a list that mixes several row kinds. getViewType returns a RowType ordinal.
 * getView receives a view to reuse, or null to inflate a new one.
 */
public interface Item {
	int getViewType();
	String getTitle();		// getTitle for a Item because it can be a simple item,
							// a category header, or an item with a right side TextView
	View getView(LayoutInflater inflater, View convertView);
	default int getCategoryId() { return 0; }
}
