/*
 * List row with a title and either a remote picture loaded by Picasso or, when the picture URL is
 * null, the initials text instead. Child view lookups are cached in a holder stored as the row
 * view's tag, so recycled rows skip findViewById.
 */
package com.rentalio.flexmls.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.squareup.picasso.Picasso;

public class ListItemUrlPic implements Item {
	public String mTitle, mPicUrl, mInitials;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	private int mCategoryId;

	public ListItemUrlPic(String title, String picUrl, String initials) {
		mTitle = title;
		mPicUrl = picUrl;
		mInitials = initials;
	}

	public ListItemUrlPic(String title, String picUrl, String initials, int categoryId) {
		mTitle = title;
		mPicUrl = picUrl;
		mInitials = initials;
		mCategoryId = categoryId;
	}

	@Override
	public int getViewType() {
		return RowType.LIST_ITEM_URL_PIC.ordinal();
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolderItemWithImage holder;

		// A new row gets a holder attached with setTag; a recycled row reads it back, so
		// convertView must have been inflated by this class.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_with_image_view, null);

			holder = new ViewHolderItemWithImage();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.imageView = (ImageView) view.findViewById(R.id.image_view);
			holder.initials = (TextView) view.findViewById(R.id.initials_text_view);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderItemWithImage) convertView.getTag();
		}

		holder.title.setText(mTitle);

		// Both visibilities are set in each branch because a recycled row may still be showing the
		// other mode.
		if (mPicUrl != null) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.initials.setVisibility(View.GONE);
			Picasso.with(holder.imageView.getContext()).load(mPicUrl).into(holder.imageView);
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.initials.setVisibility(View.VISIBLE);
			holder.initials.setText(mInitials);
		}

		return view;
	}

	@Override
	public int getCategoryId() {
		return mCategoryId;
	}

	/**
	 * Holds the three child views found by id once per inflated row.
	 */
	private static class ViewHolderItemWithImage {
		TextView title;
		ImageView imageView;
		TextView initials;
	}
}
