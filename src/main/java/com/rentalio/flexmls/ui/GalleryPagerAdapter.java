/*
 * Pages through a listing's photos as one ImageView per page, each loaded by Picasso from the
 * photo's Uri640 field. Pages are 95% of the pager width, so part of the next one shows. Tapping a
 * photo opens PicturesActivity with every photo's Uri1024 URL and the tapped index; with no
 * photos, a single placeholder page is shown instead.
 */
package com.rentalio.flexmls.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.common.PicturesActivity;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private String listingId;
    private JsonArray photoInfos;

    public GalleryPagerAdapter(Context context, String listingId, JsonArray photoInfos) {
        this.context = context;
        this.listingId = listingId;
        this.photoInfos = photoInfos;
    }

    @Override
    public float getPageWidth(int position) {
        // Leaves 5% of the pager width for the edge of the neighbouring page.
        return 0.95f;
    }

    @Override
    public int getCount() {
        // An empty array still yields one page, which instantiateItem fills with the placeholder.
        return photoInfos.size() > 0 ? photoInfos.size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The ImageView returned by instantiateItem is itself the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(photoInfos.size() > 0) {
            try {
                Picasso.with(context).load(photoInfos.get(position).getAsJsonObject().get("Uri640").getAsString()).error(R.drawable.no_img_available_gallery_dark).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context is cast to Activity; a null or finishing one logs to Flurry
                        // and skips the launch.
                        if(context == null || ((Activity)context).isFinishing()) {
                            FlurryAgent.onError("illegal_argument", "illegal argument: null activity in GalleryPagerAdapter.instantiateItem()", new IllegalArgumentException("null activity in GalleryPagerAdapter.instantiateItem()"));
                            return;
                        }
                        Intent intent = new Intent(context, PicturesActivity.class);
                        // URLs are built in array order, so the position passed with them indexes
                        // the same photo.
                        intent.putExtra("Urls", getPhotoUrls(photoInfos));
                        intent.putExtra("Position", position);
                        context.startActivity(intent);
                    }
                });
            }
            catch(IllegalArgumentException illegalArgumentException) {
                loadNoImagesImage(imageView);
            }
        }
        else {
            loadNoImagesImage(imageView);
        }
        container.addView(imageView, 0);
        return imageView;
    }

    private String[] getPhotoUrls(JsonArray photoInfos) {
        List<String> urls = new ArrayList<String>(photoInfos.size());
        for(JsonElement photoInfo : photoInfos) {
            // Each element must be an object with a Uri1024 string; the array is rebuilt on every
            // tap.
            urls.add(photoInfo.getAsJsonObject().get("Uri1024").getAsString());
        }
        return urls.toArray(new String[urls.size()]);
    }

    private void loadNoImagesImage(ImageView imageView) {
        Picasso.with(context).load(R.drawable.no_img_available_gallery_dark).into(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }


}
