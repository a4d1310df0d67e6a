package com.rentalio.flexmls.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentalio.flexmls.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen, swipeable photo viewer. Started by the gallery pagers with the extras "Urls" (the
 * photo urls, String[]) and "Position" (the index of the tapped photo, shown first). Back closes
 * it.
 */
public class PicturesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pictures);

        final String[] urls = getIntent().getStringArrayExtra("Urls");
        ViewPager viewPager = (ViewPager) findViewById(R.id.pictures_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PicturesActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.with(PicturesActivity.this).load(urls[position])
                        .error(R.drawable.no_img_available_gallery_dark).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // After a configuration change the pager's saved state then puts back the page shown.
        viewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));
    }
}
