/*
 * Drives the listing strip shown over the map: a ViewPager of listing summaries backed by one
 * shared list, plus a page listener that keeps map markers and lazy loading in step with swipes.
 * Callers show the spinner with initView, then hand results to onDataReady, which replaces the
 * list, sorts it by current price and swaps the spinner for the pager. The adapter holds the same
 * list instance as the helper, so changes made through onDataChanged reach it once
 * notifyDataSetChanged runs. The listener reads and writes the helper's start, end, index and
 * listing-to-marker map, and finds pages by the tag the adapter sets on them.
 */
package com.rentalio.flexmls.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseListingUtil;
import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.common.BaseListingIdSupplier;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;
import com.google.android.m4b.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitViewHelper
{
    private static final String LOG_TAG = GeneralUtil.logTagForClass(SplitViewHelper.class);

    private View splitView;

    private ProgressBar progressBar;

    private ViewPager listingPager;

    /**
     * Shared by reference with the pager adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    private List<Listing> listings = new ArrayList<Listing>();

    /**
     * Inclusive bounds of the listing positions whose details have been requested; the page
     * listener widens them one step at a time. Both start at zero.
     */
    private int start, end;

    /**
     * Position of the listing shown in the pager, or -1 when the strip is hidden or nothing is
     * chosen.
     */
    private int index = -1;

    /**
     * Keyed by listing id and not filled in this class; the page listener reads it to pick the
     * marker for the listing swiped to.
     */
    private Map<String, Marker> listingToMarker = new HashMap<String, Marker>();

    public SplitViewHelper(FragmentActivity activity, View splitView, ResultsOrigin resultsOrigin)
    {
        this.splitView = splitView;
        this.progressBar = (ProgressBar)splitView.findViewById(R.id.split_view_progress_bar);
        this.listingPager = (ViewPager)splitView.findViewById(R.id.split_view_pager);
        // The adapter is given no listing-actions callback fragment (null).
        listingPager.setAdapter(new ListingPagerAdapter(listings, activity, null, resultsOrigin));
    }


    /**
     * Puts the strip in its loading state: spinner visible and pager hidden until showListingPager
     * runs.
     */
    public void initView()
    {
        splitView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        listingPager.setVisibility(View.GONE);
    }


    public void showListingPager()
    {
        progressBar.setVisibility(View.GONE);
        listingPager.setVisibility(View.VISIBLE);
    }


    public void onDataReady(List<Listing> listings)
    {
        // Clearing first makes this a replace; onDataChanged on its own only appends.
        this.listings.clear();
        onDataChanged(listings);
        showListingPager();
    }


    public void onDataChanged()
    {
        listingPager.getAdapter().notifyDataSetChanged();
    }


    public void onDataChanged(List<Listing> listings)
    {
        // Appends and then re-sorts the whole list, so each new page of results merges into price
        // order instead of landing at the end.
        this.listings.addAll(listings);

        // TODO: allow client to set sort mode
        Collections.sort(this.listings, new BaseListingUtil.ListingCurrentPriceComparator());

        // The adapter reports POSITION_NONE for every item, so this rebuilds all pages.
        listingPager.getAdapter().notifyDataSetChanged();
    }


    public Listing getCurrentSelectedListing()
    {
        // Null unless the strip is visible and index lies within the list, for example after
        // hideListing has set it to -1.
        return (splitView.getVisibility() == View.VISIBLE && index >= 0 && index < listings.size()) ? listings.get(index) : null;
    }


    /**
     * Show the selected listing in the map window.
     *
     * @param index
     */
    public void showListing(int index)
    {
        // Index is stored before paging so getCurrentSelectedListing reports the new listing at
        // once.
        this.index = index;
        listingPager.setCurrentItem(index);
        splitView.setVisibility(View.VISIBLE);
    }


    /**
     * Hide the listing.
     */
    public void hideListing()
    {
        index = -1;
        splitView.setVisibility(View.GONE);
    }


    public boolean isProgressBarVisible()
    {
        return progressBar.getVisibility() == View.VISIBLE;
    }


    /**
     * @return the listings
     */
    public List<Listing> getListings()
    {
        return listings;
    }


    public int getStart()
    {
        return start;
    }


    /**
     * Returns the value so the page listener can store it and use it as the load index in one
     * expression.
     */
    public int setStart(int start)
    {
        this.start = start;

        return start;
    }


    public int getEnd()
    {
        return end;
    }


    public int setEnd(int end)
    {
        this.end = end;

        return end;
    }


    public int getIndex()
    {
        return index;
    }


    public void setIndex(int index)
    {
        this.index = index;
    }


    public Map<String, Marker> getListingToMarker()
    {
        return listingToMarker;
    }


    public ViewPager getListingPager()
    {
        return listingPager;
    }

    /**
     * Reacts to pager swipes: it pages in further results for a big cluster or widens the detail
     * window for a small one, then reports the marker of the selected listing.
     */
    public static class ListingPageChangeListener implements ViewPager.OnPageChangeListener
    {
        private SplitViewHelper splitViewHelper;

        private TaskListener<Marker> taskListener;

        private ViewResultsHelper viewResultsHelper;

        /**
         * Non-null means the pager shows a large cluster loaded in pages; null sends
         * onPageSelected down the per-listing detail path.
         */
        private Cluster bigCluster;

        public ListingPageChangeListener(SplitViewHelper splitViewHelper, Cluster bigCluster, ViewResultsHelper viewResultsHelper, TaskListener<Marker> taskListener)
        {
            this.splitViewHelper = splitViewHelper;
            this.bigCluster = bigCluster;
            this.viewResultsHelper = viewResultsHelper;
            this.taskListener = taskListener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            List<Listing> listings = splitViewHelper.getListings();

            // Range of listings whose details have already been requested
            int start = splitViewHelper.getStart();
            // Example for a big cluster of 35 with 20 listings loaded: selecting position 18 meets
            // 18 + 2 == 20 and 20 < 35, so page 20 / 10 + 1 = 3 is requested.
            int end = splitViewHelper.getEnd();

            // Load more results for a big cluster
            if (bigCluster != null)
            {
                // Load more when the second-to-last page is selected and the cluster has more listings
                if (position + 2 == listings.size() && listings.size() < bigCluster.getCount())
                {
                    // Base page on number of results per request, 10 listings per request
                    int page = listings.size() / 10 + 1;

                    // Load more listings
                    ListingUtil.getListings(viewResultsHelper.getSearchFilter(), bigCluster.getLocation(), page,
                            new TaskListener<List<Listing>>()
                            {
                                @Override
                                public void finish(boolean success, List<Listing> listings)
                                {
                                    // Appends the new page, re-sorts the shared list by price and
                                    // rebuilds the pager.
                                    splitViewHelper.onDataChanged(listings);
                                }
                            });
                }
            }
            // Get listing details for a small cluster, if they aren't there already
            else if (end - start + 1 < listings.size())
            {
                // Position of the listing to refresh, plus one
                final int pageNumber;

                // Index of the listing to refresh, or -1 if none
                int loadIndex = -1;

                // Load next listing on the left
                if (position == start + 1 && (start - 1) >= 0)
                    loadIndex = splitViewHelper.setStart(Math.max(0, start - 1));
                // Load next listing on the right
                if (position == end - 1 && (end + 1) <= listings.size() - 1)
                    loadIndex = splitViewHelper.setEnd(Math.min(end + 1, listings.size() - 1));

                // Example with start 3, end 5 and 10 listings: selecting 4 matches both checks, so
                // start becomes 2 and end becomes 6, and loadIndex ends as 6 because the
                // right-hand check runs second. When the window already covers every listing this
                // branch is skipped.
                if (loadIndex >= 0)
                {
                    // Final so the callback can capture it; pageNumber - 1 equals loadIndex and
                    // matches the adapter's listing_page_ tag.
                    pageNumber = loadIndex + 1;
                    // Captured so the fetched details merge into this same object inside the
                    // shared list.
                    final Listing listing = listings.get(loadIndex);

                    // The listing may need to be refreshed, let's get those details
                    if (listing.getOpenHousesJson() == null)
                    {
                        // Only listings without open-house data are treated as lacking details;
                        // the rest are left as they are.
                        ListingUtil.getListing(viewResultsHelper.getSearchFilter(), listing.getId(),
                                new TaskListener<List<Listing>>()
                                {
                                    @Override
                                    public void finish(boolean success, List<Listing> listings)
                                    {
                                        // Merges the fetched details into the captured listing in
                                        // place. If that page is not currently instantiated the
                                        // lookup finds nothing, and the merged data appears when
                                        // the adapter next builds the page.
                                        ListingUtil.mergeListingInfo(listing, listings);
                                        
                                        // Find the view for the listing that was updated
                                        View listingView = splitViewHelper.getListingPager().findViewWithTag("listing_page_"
                                                + (pageNumber - 1));

                                        // Only update the view for this listing, not the views for all listings
                                        if (listingView != null)
                                            ListingUtil.initListingSummary(listing, splitViewHelper.getListingPager().getContext(), listingView, true, true);
                                    }
                                });
                    }
                }
            }

            // Guards the marker step against out-of-range positions. A listing with no entry in
            // listingToMarker yields a null marker, which is still passed to taskListener.
            if (position >= 0 && position < listings.size())
            {
                // Get the actual listing from position
                Listing listing = listings.get(position);

                // Switch to the new marker selection
                Marker marker = splitViewHelper.getListingToMarker().get(listing.getId());

                // Notify that the marker has been selected
                taskListener.finish(true, marker);
                // Stored after notifying, so getCurrentSelectedListing follows swipes and not only
                // showListing calls.
                splitViewHelper.setIndex(position);
            }
        }

        /**
         * Setting or clearing the cluster changes which loading path later page selections take.
         */
        public void setCluster(Cluster cluster)
        {
            this.bigCluster = cluster;
        }

    }


    /**
     * Builds one inflated listing summary per page from the shared list and tags each view
     * listing_page_<position> so single pages can be found for targeted refreshes.
     */
    public static class ListingPagerAdapter extends PagerAdapter
    {
        private FragmentActivity activity;

        private List<Listing> listings;

        private ResultsOrigin resultsOrigin;

        private final Fragment listingActionsCallbackFragment;


        public ListingPagerAdapter(List<Listing> listings, FragmentActivity activity, Fragment listingActionsCallbackFragment, ResultsOrigin resultsOrigin)
        {
            this.listings = listings;
            this.activity = activity;
            this.listingActionsCallbackFragment = listingActionsCallbackFragment;
            this.resultsOrigin = resultsOrigin;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflate layout to populate listing item
            final Listing listing = listings.get(position);
            // Inflated without a parent and then added to the container below, because
            // instantiateItem must attach its own view.
            ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.listing_split_view, null);
            ListingUtil.initListingSummary(listing, activity, viewGroup, true, true);

            final TextView moreActionsBtn = (TextView) viewGroup.findViewById(R.id.more_actions_button);
            if (moreActionsBtn != null) {
                ListingActionUtil.setupListingActionsButton(
                        listing,
                        activity.getSupportFragmentManager(),
                        moreActionsBtn,
                        listingActionsCallbackFragment,
                        resultsOrigin);
            }

            // BaseListingIdSupplier gets the whole shared list, not just this page's listing.
            ListingActionUtil.setupFullListing(listing,
                    null /* myListingActionsFragment */,
                    activity.getSupportFragmentManager(),
                    viewGroup,
                    new BaseListingIdSupplier(listings),
                    resultsOrigin);

            // Make the listing visible
            viewGroup.setVisibility(View.VISIBLE);

            // Add the item
            container.addView(viewGroup, 0);
            // The page listener searches for this tag after it fetches details.
            viewGroup.setTag("listing_page_" + position);
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }


        @Override
        public int getCount()
        {
            return listings.size();
        }


        /* The following methods allow the page data to be updated */


        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all
            // pages, so re-sorted or merged data shows up.
            return POSITION_NONE;
        }


        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
}
