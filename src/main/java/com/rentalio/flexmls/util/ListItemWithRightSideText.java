/*
 * List row with a title carrying a left icon and a second text on the right side. Child view
 * lookups are stored in a holder kept as the row view's tag.
 */
package com.rentalio.flexmls.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.R;

public class ListItemWithRightSideText implements Item {
	public String mTitle;
	public String mRightText;
	public int mDrawableResource;
    /**
     * Left at 0 by the three-argument constructor.
     */
    public int mCategoryId;

	public ListItemWithRightSideText(String title, String rightText, int drawableResource) {
		mTitle = title;
		mRightText = rightText;
		mDrawableResource = drawableResource;
	}

	public ListItemWithRightSideText(String title, String rightText, int drawableResource, int categoryId) {
		mTitle = title;
		mRightText = rightText;
		mDrawableResource = drawableResource;
        mCategoryId = categoryId;
	}

	@Override
	public int getViewType() {
		return RowType.LIST_ITEM_RIGHT_SIDE_TEXT.ordinal();
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolderItemRightSideText holder;

		// Inflating creates and tags a holder; the recycled branch assumes the tag was set by this
		// same method.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_with_right_text, null);

			holder = new ViewHolderItemRightSideText();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.rightTextView = (TextView) view.findViewById(R.id.right_text);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderItemRightSideText) convertView.getTag();
		}

		holder.title.setText(mTitle);
		holder.rightTextView.setText(mRightText);

        // Set on every call so a recycled row's old icon is replaced; a resource id of 0 removes
        // the icon.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(mDrawableResource, 0, 0, 0);

		return view;
	}

    @Override
    public int getCategoryId() {
        return mCategoryId;
    }


    /**
     * Holds the two TextViews found once per inflated row.
     */
    private static class ViewHolderItemRightSideText {
	    TextView title;
	    TextView rightTextView;
    }
}
