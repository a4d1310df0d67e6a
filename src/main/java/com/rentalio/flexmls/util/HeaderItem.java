/*
 * Section header row for a list of Item objects, shown as a single TextView inflated from the
 * list_header layout.
 */
package com.rentalio.flexmls.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.R;

public class HeaderItem implements Item {
	private final String title;

	public HeaderItem(String title) {
		this.title = title;
	}

	@Override
	public int getViewType() {
		return RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;

		// A recycled view is reused as is; the text is set and all compound drawables are cleared
		// on every call, so nothing from a previous row remains.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_header, null);
		} else {
			view = convertView;
		}
		((TextView) view).setText(getTitle());
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		return view;
	}

	@Override
	public int getCategoryId() {
		return 0;
	}
}
