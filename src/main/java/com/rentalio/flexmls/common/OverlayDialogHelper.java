package com.rentalio.flexmls.common;

import android.app.Activity;

import com.rentalio.flexmls.FlexMlsApplication;

/**
 * Class to help with displays of overlay dialogs
 */
public class OverlayDialogHelper {
    /**
     * Static flags, so each overlay is shown at most once per process however often the show
     * methods are called. Nothing here resets them.
     */
    private static boolean hasShownSearchOverlay = false;
    private static boolean hasShownResultsOverlay = false;
    private static boolean hasShownMoreOverlay = false;
    private static boolean hasShownNewsfeedOverlay = false;

    /**
     * Uses the main activity's fragment manager. The flag is set only after show() returns, so a
     * throw leaves it unset for a later attempt.
     */
    public static synchronized void showSearchOverlay() {
        // Quick return if one has already been shown this run
        if(hasShownSearchOverlay) {
            return;
        }
        SearchOverlayDialog searchOverlayDialog = SearchOverlayDialog.newInstance();
        searchOverlayDialog.show(
                FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(),
                "fragment_tag_search_overlay");
        hasShownSearchOverlay = true;
    }

    public static synchronized void showResultsOverlay() {
        // Quick return if one has already been shown this run
        if(hasShownResultsOverlay) {
            return;
        }
        ResultsOverlayDialog resultsOverlayDialog = ResultsOverlayDialog.newInstance();
        resultsOverlayDialog.show(
                FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(),
                "fragment_tag_results_overlay");
        hasShownResultsOverlay = true;
    }

    /**
     * Unlike the search and results overlays, this and the news feed overlay take the host
     * activity from the caller.
     */
    public static synchronized void showMoreOverlay(Activity activity) {
        // Quick return if one has already been shown this run
        if(hasShownMoreOverlay) {
            return;
        }
        MoreOverlayDialog moreOverlayDialog = MoreOverlayDialog.newInstance();
        moreOverlayDialog.show(
                activity.getFragmentManager(), "fragment_tag_more_overlay");
        hasShownMoreOverlay = true;
    }


    public static synchronized void showNewsFeedOverlay(Activity activity) {
        // Quick return if one has already been shown this run
        if(hasShownNewsfeedOverlay) {
            return;
        }
        NewsFeedOverlayDialog newsFeedOverlayDialog = NewsFeedOverlayDialog.newInstance();
        newsFeedOverlayDialog.show(
                activity.getFragmentManager(), "fragment_tag_news_feed_overlay");
        hasShownNewsfeedOverlay = true;
    }
}
