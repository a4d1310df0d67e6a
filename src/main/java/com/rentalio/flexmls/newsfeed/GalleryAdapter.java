/*
 * Renders a news feed listing card with a swipeable photo gallery, a page counter and the listing
 * actions bar. The gallery starts with the photo entries the listing already holds. When the photo
 * count says more exist, it also requests the listing again with only photo URIs and, once the
 * reply is handled, replaces the pager adapter with the fuller set. The actions bar is wired up
 * after the Recommended cart lookup finishes.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.ui.GalleryPagerAdapter;
import com.rentalio.flexmls.ui.PagerContainer;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.ui.ViewPagerWithPagingToggle;
import com.rentalio.flexmls.util.TaskListener;
import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends NewsFeedAdapter {

    /**
     * Kept only to pass to the actions bar setup at the end of render.
     */
    private FragmentActivity activity;
    private ResultsOrigin resultsOrigin;

    public GalleryAdapter(Context context, int resource, FragmentActivity activity, ResultsOrigin resultsOrigin) {
        super(context, resource);
        this.activity = activity;
        this.resultsOrigin = resultsOrigin;
    }

    @Override
    protected void render(final Listing listing, View layout) {
        final Context context = getContext();

        final PagerContainer pagerContainer = (PagerContainer) layout.findViewById(R.id.pager_container);
        final ViewPagerWithPagingToggle viewPager = (ViewPagerWithPagingToggle) pagerContainer.getViewPager();

        // load pager here
        int photosCount = listing.getPhotosCount();
        // For example, a count of 12 with 3 photo entries triggers the fetch below, while the
        // pager still shows those 3 until the reply arrives.
        JsonArray listingPhotosJson = listing.getPhotosJson();

        // fetch photos if we don't have the necessary photos data
        if (photosCount > listingPhotosJson.size()) {
            // fetch the listing to get list of photos
            Map<String, String> map = new HashMap<>(2);
            // Both options go to getListing along with the listing id; the map holds exactly these
            // two entries.
            map.put("_expand", "Photos");
            // we only need URIs
            map.put("_select", "Photos.Uri640,Photos.Uri1024");
            // The anonymous callback captures viewPager, context and listing, which is why those
            // locals are final.
            BaseCallback<SparkResponse<Listing>> getPhotosSubListingCallback =
                    new BaseCallback<SparkResponse<Listing>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(listing.getId(), map)) {

                        @Override
                        protected void doHandleResult(SparkResponse<Listing> result) {
                            List<Listing> responseData = result.getResponseData().getResults();
                            // An empty result keeps the adapter built from the listing's own
                            // photos.
                            if (responseData.size() > 0) { // should be listings size of 1
                                JsonArray firstListingPhotos = responseData.get(0).getPhotosJson();
                                // The first result's photos replace whatever adapter the pager
                                // holds when the reply is handled.
                                viewPager.setAdapter(
                                        new GalleryPagerAdapter(context, listing.getId(), firstListingPhotos));
                            }
                        }
                    };
            CallExecutor.getInstance().executeCall(getPhotosSubListingCallback);
        }

        // Installed right away with the photos already on hand, so the card shows them while any
        // fetch is pending.
        viewPager.setAdapter(new GalleryPagerAdapter(context, listing.getId(), listingPhotosJson));
        // The counter uses the reported total, not the number of entries in the JSON, so with 12
        // photos and 3 loaded it reads 1 of 12.
        final int pageCount = listing.getPhotosCount();

        final TextView pageNumberView = (TextView) layout.findViewById(R.id.view_pager_indicator);
        // With no photos the counter is hidden, and the pager's padding and paging setting are
        // left untouched.
        if (photosCount <= 0) {
            pageNumberView.setVisibility(View.GONE);
        } else {
            pageNumberView.setVisibility(View.VISIBLE);
            pageNumberView.setText(
                    String.format(context.getString(R.string.xOfNPattern), 1, pageCount));

            // remove left peek to align pager with card content
            viewPager.setPadding(0, viewPager.getPaddingTop(), viewPager.getPaddingRight(),
                    viewPager.getPaddingBottom());
            // The left padding is zeroed above, and the right padding becomes the gap between
            // pages.
            viewPager.setPageMargin(viewPager.getPaddingRight());

            // disable paging if there is only one photo
            if (photosCount < 2) {
                // Exactly one photo turns swiping off; two or more turn it on.
                viewPager.setPagingEnabled(false);
            } else {
                viewPager.setPagingEnabled(true);
            }

            // add page change listener for updating page number and left padding
            pagerContainer.addPageSelectedListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so index 2 shows as 3 of pageCount.
                    pageNumberView.setText(
                            String.format(context.getString(R.string.xOfNPattern), position + 1, pageCount));
                    UiUtil.setVariablePagerLeftPadding(pagerContainer.getViewPager(), position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // nothing
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // nothing
                }
            });
        }

        // load listing actions bar here

        final View actionsBar = (View) layout.findViewById(R.id.more_actions_button).getParent();

        // Actions bar setup waits for the Recommended cart lookup; the status flag is not checked,
        // so the cart is passed on as received.
        CartUtil.getCartByName(VOWPortalCart.Recommended.name(), new TaskListener<ListingCart>() {
            @Override
            public void finish(boolean status, final ListingCart cart) {
                ListingActionUtil.setupListingActionsBar(listing, cart, activity, actionsBar, resultsOrigin);
            }
        }, false);
    }
}
