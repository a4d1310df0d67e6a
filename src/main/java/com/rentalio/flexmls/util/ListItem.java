/*
 * List row that shows a title and an optional left icon in one TextView. Icon spacing and padding
 * overrides can be set after construction.
 */
package com.rentalio.flexmls.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.R;

public class ListItem implements Item {

	private String title;
	private int drawableResource;
	private int drawablePadding;
	private Rect padding;
    private int categoryId;

	public ListItem(String title, int drawableResource) {
		this.title = title;
		this.drawableResource = drawableResource;
		// -1 marks the drawable padding as unset, so getView leaves the layout's value alone.
		this.drawablePadding = -1;
		// A left value of -1 marks the padding as unset; getView checks only left before applying
		// all four sides.
		this.padding = new Rect(-1, -1, -1, -1);
	}

    public ListItem(String title, int drawableResource, int categoryId) {
		this.title = title;
		this.drawableResource = drawableResource;
		this.drawablePadding = -1;
		this.padding = new Rect(-1, -1, -1, -1);
        this.categoryId = categoryId;
	}

	@Override
	public int getViewType() {
		return RowType.LIST_ITEM.ordinal();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item, null);
		} else {
			view = convertView;
		}

		TextView textView = (TextView) view;
		textView.setText(title);
		// A resource id above zero means an icon is shown; 0 or less clears any icon left on a
		// recycled view.
		if (drawableResource > 0) {
			Drawable icon = textView.getResources().getDrawable(drawableResource);
			textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			if (drawablePadding >= 0) {
				textView.setCompoundDrawablePadding(drawablePadding);
			}
			// The padding override is applied only when an icon is shown; for example, Rect(8, 4,
			// 8, 4) sets all four sides because left is 8.
			if (padding.left >= 0) {
				textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return textView;
	}

	@Override
	public int getCategoryId() {
		return categoryId;
	}

	public void setDrawablePadding(int drawablePadding) {
		this.drawablePadding = drawablePadding;
	}

	/**
	 * The Rect is stored by reference, so later changes to it take effect on the next getView.
	 */
	public void setPadding(Rect padding) {
		this.padding = padding;
	}
}
