/*
 * Pages through photos described as JSON objects, one full-size ImageView per page loaded with
 * Picasso from each object's Uri640 field. An empty array still yields a single page showing a
 * placeholder drawable. Tapping a photo page opens PicturesActivity with every photo's Uri1024
 * value and the tapped index. The pager creates and removes pages through instantiateItem and
 * destroyItem, and the ImageView itself serves as each page's key object.
 */
package com.rentalio.flexmls.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.common.PicturesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

	JsonArray photoInfos;
	Context context;

	public GalleryPagerAdapter(JsonArray photoInfos, Context context) {
		this.photoInfos = photoInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Zero photos still report one page so the placeholder can show: 3 photos give 3 pages, 0
		// photos give 1.
		return (photoInfos.size() > 0 ? photoInfos.size() : 1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (photoInfos.size() > 0) {
			try {
				// A failed download falls back to the same placeholder drawable through Picasso's
				// error image.
				Picasso.with(context).load(photoInfos.get(position).getAsJsonObject().get("Uri640").getAsString()).error(R.drawable.no_img_available_gallery).into(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PicturesActivity.class);
						// The full address list is rebuilt on each tap, so the viewer receives all
						// photos and starts at the tapped position.
						intent.putExtra("Urls", getPhotoUrls(photoInfos));
						intent.putExtra("Position", position);
						context.startActivity(intent);
					}
				});
			} catch (IllegalArgumentException e) {
				// Picasso rejects an empty photo uri; show the placeholder instead
				loadNoImagesImage(imageView);
			}
		} else {
			loadNoImagesImage(imageView);
		}

		// The view is both added to the container and returned as the key that isViewFromObject
		// and destroyItem compare against.
		container.addView(imageView, 0);
		return imageView;
	}

	private String[] getPhotoUrls(JsonArray photoInfos) {
		ArrayList<String> photoUrls = new ArrayList<>(photoInfos.size());
		for (JsonElement photoInfo : photoInfos) {
			photoUrls.add(photoInfo.getAsJsonObject().get("Uri1024").getAsString());
		}

		String[] result = new String[photoUrls.size()];
		return photoUrls.toArray(result);
	}

	private void loadNoImagesImage(ImageView imageView) {
		Picasso.with(context).load(R.drawable.no_img_available_gallery).into(imageView);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity test holds because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes 95% of the pager width, so part of the next page stays visible.
		return (0.95f);
	}
}
