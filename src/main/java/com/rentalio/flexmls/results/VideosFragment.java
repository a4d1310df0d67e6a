/*
 * Lists a listing's videos and virtual tours and opens the chosen one in a WebViewFragment. Only
 * the listing id travels in the arguments and saved state. onCreateView shows a progress dialog
 * and starts one request for the listing with both lists expanded. The callback passes the first
 * result to dataLoaded, which fills both sections and hides the progress dialog. Each item's click
 * handler picks HTML or URI mode for the web view from the content's shape, and logs a
 * data-anomaly event when it falls back.
 */
package com.rentalio.flexmls.results;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class VideosFragment extends FullScreenDialog {
    /**
     * The display call in onCreateView and the hide call in dataLoaded share this tag, so both
     * refer to the same progress dialog.
     */
    private static final String PROGRESSBAR_TAG =
            "videos_fragment_progressbar";

    private static final String LOG_TAG = GeneralUtil.logTagForClass(VideosFragment.class);

    private String listingId;
    /**
     * These fields are saved in onCreateView for use by dataLoaded, which runs later from the
     * network callback and has no inflater parameter of its own.
     */
    private LayoutInflater inflater;
    private ViewGroup rootView;

    public static VideosFragment newInstance(String listingId) {
        Bundle args = new Bundle();
        args.putString("listing_id", listingId);
        VideosFragment fragment = new VideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listingId = args.getString("listing_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("listing_id", listingId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_videos, container, false);
        initToolbar(rootView);

        // The progress dialog is shown before the request starts so it covers the wait. It is
        // hidden only at the end of dataLoaded.
        ProgressBarDialog.display(getFragmentManager(), PROGRESSBAR_TAG);
        loadData();
        return rootView;
    }

    // Private

    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideosFragment.this.dismiss();
            }
        });
        toolbar.setTitle(R.string.videos_virtual_tours);
    }

    private void loadData() {
        // The _expand option asks for "Videos,VirtualTours", so one request returns the listing
        // with both lists filled.
        Map options = new HashMap<>();
        options.put(
            "_expand",
            String.format("%s,%s", "Videos", "VirtualTours"));
        CallExecutor.getInstance().executeCall(
            new BaseCallback<SparkResponse<Listing>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(listingId, options)) {
            @Override
            protected void doHandleResult(SparkResponse<Listing> result) {
                // Only the first result is used, since the request names a single listing id.
                dataLoaded(result.getResponseData().getResults().get(0));
            }
        });
    }

    private void dataLoaded(final Listing listing) {
        // Each section header stays hidden unless its array has at least one entry.
        if (listing.getVideos().length > 0) {
            rootView.findViewById(R.id.videos_header).setVisibility(View.VISIBLE);
            ViewGroup layout = (ViewGroup)rootView.findViewById(R.id.videos_layout);

            for (final Listing.Video video : listing.getVideos()) {
                // The row is inflated with rootView as parent only for layout parameters, not
                // attached. addView below places it in the section layout, and then a divider is
                // inflated straight into the layout after it.
                TextView textView = (TextView)inflater.inflate(R.layout.list_item, rootView, false);
                // A video whose name is null or empty falls back to a generic label.
                String videoName = Strings.isNullOrEmpty(video.getName()) ? getString(R.string.video) : video.getName();
                textView.setText(videoName);
                // This final copy is captured by the click listener and becomes the web view's
                // title.
                final String title = videoName;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String objectHtml = video.getObjectHtml();
                        if (GeneralUtil.validateHtml(objectHtml)) {
                            WebViewFragment fragment = WebViewFragment.newInstance(
                                title, WebViewFragment.DataType.HTML, objectHtml.replaceAll("'//", "'http://"));
                            fragment.show(getFragmentManager());
                        }
                        else {
                            // Content that fails the HTML check is logged as a data anomaly but
                            // still shown. It opens as a page if it is a valid URL, and as raw
                            // HTML otherwise.
                            String message = String.format("invalid ObjectHtml %s in listing %s", objectHtml, listing.getId());
                            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, message);

                            if (URLUtil.isValidUrl(objectHtml)) {
                                WebViewFragment fragment = WebViewFragment.newInstance(
                                    title, WebViewFragment.DataType.URI, objectHtml);
                                fragment.show(getFragmentManager());
                            }
                            else {
                                WebViewFragment fragment = WebViewFragment.newInstance(
                                    title, WebViewFragment.DataType.HTML, objectHtml);
                                fragment.show(getFragmentManager());
                            }
                        }
                    }
                });
                layout.addView(textView);
                inflater.inflate(R.layout.divider_horizontal, layout, true);
            }
        }

        if (listing.getVirtualTours().length > 0) {
            rootView.findViewById(R.id.virtual_tours_header).setVisibility(View.VISIBLE);
            ViewGroup layout = (ViewGroup)rootView.findViewById(R.id.virtual_tours_layout);

            for (final Listing.VirtualTour virtualTour : listing.getVirtualTours()) {
                TextView textView = (TextView)inflater.inflate(R.layout.list_item, rootView, false);
                // Unnamed virtual tours fall back to their own generic label, just as videos do.
                String virtualTourName = Strings.isNullOrEmpty(virtualTour.getName()) ?
                    getString(R.string.virtual_tour) : virtualTour.getName();
                textView.setText(virtualTourName);
                final String title = virtualTourName;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = virtualTour.getUri();
                        // A virtual tour with a valid URL opens as a page. Any other value is
                        // logged and handed to the web view as raw HTML instead.
                        if (URLUtil.isValidUrl(uri)) {
                            WebViewFragment fragment = WebViewFragment.newInstance(title, WebViewFragment.DataType.URI, uri);
                            fragment.show(getFragmentManager());
                        }
                        else {
                            String message = String.format("invalid URI %s in listing %s", uri, listing.getId());
                            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, message);

                            WebViewFragment fragment = WebViewFragment.newInstance(title, WebViewFragment.DataType.HTML, uri);
                            fragment.show(getFragmentManager());
                        }
                    }
                });
                layout.addView(textView);
                inflater.inflate(R.layout.divider_horizontal, layout, true);
            }
        }

        // The progress dialog is hidden only after both sections have been built.
        ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
    }
}
