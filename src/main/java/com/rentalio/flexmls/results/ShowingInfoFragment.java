/*
 * Full-screen dialog that shows showing details for a single listing. The listing passed in is
 * kept in arguments and saved state. On every resume, a fresh copy is fetched by its id with extra
 * fields expanded, and the copy replaces the one held here. Once the fetch returns, the fragment
 * rebuilds the summary, member and office details, and the non-empty showing fields. It then asks
 * for showing-scheduling apps and inserts a tappable row for each one that the evaluator chooses
 * to display.
 */
package com.rentalio.flexmls.results;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.c3pi.Evaluator;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ViewFactory;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowingInfoFragment extends FullScreenDialog {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(ShowingInfoFragment.class);
    private Listing listing;
    /**
     * Cached in onCreateView so that rows built later in asynchronous callbacks can be inflated.
     */
    private LayoutInflater layoutInflater;
    private ProgressBar progressBar;
    private ViewGroup listingSummaryLayout;
    private ViewGroup showingInfoLayout;

    public static ShowingInfoFragment newInstance(Listing listing) {
        ShowingInfoFragment showingInfoFragment = new ShowingInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        showingInfoFragment.setArguments(args);

        return showingInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            // The same "listing" key is written by newInstance and onSaveInstanceState.
            listing = args.getParcelable("listing");
        }

        if (listing == null) {
            Log.e(LOG_TAG, "Listing argument was not passed");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the listing held at this moment, which after a fetch is the refreshed copy.
        outState.putParcelable("listing", listing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_showing_info, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.showing_info);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        listingSummaryLayout = (ViewGroup) view.findViewById(R.id.listing_summary_layout);
        showingInfoLayout = (ViewGroup) view.findViewById(R.id.showing_info_layout);

        return view;
    }

    private void getListing(String listingId) {
        Map<String, String> optionsMap = new HashMap<>();
        // The expand list comes out as "Photos,OpenHouses,TourOfHomes,PrivateOfficeRemarks",
        // comma-joined with no spaces.
        optionsMap.put("_expand", String.format("%s,%s,%s,%s", "Photos", "OpenHouses", "TourOfHomes",
                "PrivateOfficeRemarks"));

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(listingId, optionsMap)) {
            @Override
            protected void doHandleResult(SparkResponse<Listing> result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // No point in doing anything if the activity is already going away.
                    return;
                }
                // Only the first result is used. The request names one listing id.
                listingRetrieved(result.getResponseData().getResults().get(0));
            }
        });
    }

    private void listingRetrieved(Listing someListing) {
        // The fetched listing replaces the stored one, so later saves and app evaluation use the
        // fresher data.
        listing = someListing;

        initShowingInfoViews();
        progressBar.setVisibility(View.GONE);
        listingSummaryLayout.setVisibility(View.VISIBLE);
        showingInfoLayout.setVisibility(View.VISIBLE);
    }

    private void initShowingInfoViews() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        final ViewFactory viewFactory = ViewFactory.getInstance();

        // Cleared first, because each resume triggers another fetch and rebuild; without this the
        // rows would pile up.
        showingInfoLayout.removeAllViews();

        ListingUtil.initListingSummary(listing, getActivity(), listingSummaryLayout, false, false);

        viewFactory.initMemberAndOfficeLayout(getActivity(), layoutInflater, showingInfoLayout, listing, true);

        // Each optional section is added only when its string is non-empty. Its label comes from
        // the field definition, not from fixed text.
        if (listing.getShowingInstructions().length() > 0) {
            Field field = dataManager.getField(StandardFieldName.ShowingInstructions.name());
            TextView headerTextView = viewFactory.getHeader(layoutInflater, showingInfoLayout, field.getLabel());
            TextView textView = viewFactory.getMultiLineTextView(layoutInflater, showingInfoLayout, listing.getShowingInstructions());
            showingInfoLayout.addView(headerTextView);
            showingInfoLayout.addView(textView);
        }

        if (listing.getShowingPhoneNumber().length() > 0) {
            Field field = dataManager.getField(StandardFieldName.ShowingPhoneNumber.name());
            TextView headerTextView = viewFactory.getHeader(layoutInflater, showingInfoLayout, field.getLabel());
            TextView textView = viewFactory.getMultiLineTextView(layoutInflater, showingInfoLayout, listing.getShowingPhoneNumber());
            showingInfoLayout.addView(headerTextView);
            showingInfoLayout.addView(textView);
        }

        if (listing.getLockBoxLocation().length() > 0) {
            Field field = dataManager.getField(StandardFieldName.LockBoxLocation.name());
            // The lockbox location uses a single title-value row, not the header and text pair
            // that the other sections use.
            ViewGroup viewGroup = viewFactory.getTitleValueViewGroup(layoutInflater, showingInfoLayout, field.getLabel(), listing.getLockBoxLocation());
            showingInfoLayout.addView(viewGroup);
        }

        if (listing.getPrivateRemarks().length() > 0) {
            Field field = dataManager.getField(StandardFieldName.PrivateRemarks.name());
            TextView headerTextView = viewFactory.getHeader(layoutInflater, showingInfoLayout, field.getLabel());
            TextView textView = viewFactory.getMultiLineTextView(layoutInflater, showingInfoLayout, listing.getPrivateRemarks());
            showingInfoLayout.addView(headerTextView);
            showingInfoLayout.addView(textView);
        }

        // Runs last, so the app rows are inserted ahead of sections that already exist.
        showListingShowingApp();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listing != null) {
            // With no listing, no fetch starts and the progress bar stays visible.
            getListing(listing.getId());
        }

    }

    private void showListingShowingApp() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();

        dataManager.fetchC3piApps(getFragmentManager(), new RetrofitCompletionCallback<List<C3piApp>>() {
            @Override
            public void success(List<C3piApp> apps) {
                if (apps != null && !apps.isEmpty()) {
                    for (final C3piApp app : apps) {
                        // Skips any app that does not list an android client and the "Showing
                        // Scheduling" category. The evaluator then decides whether the remaining
                        // apps are shown.
                        if (!app.getClients().contains("android")
                                || !app.getCategories().contains("Showing Scheduling")) {
                            continue;
                        }

                        Evaluator.evaluateApp(app, listing, new Evaluator.Callback() {
                            @Override
                            public void displayApp(final C3piApp app, final String integrationUrl) {
                                final ViewFactory viewFactory = ViewFactory.getInstance();
                                TextView headerTextView = viewFactory.getHeader(layoutInflater, showingInfoLayout, "");
                                ViewGroup listItem = (ViewGroup) layoutInflater.inflate(R.layout.list_item_with_image_view, showingInfoLayout, false);
                                ImageView imageView = (ImageView) listItem.findViewById(R.id.image_view);
                                TextView textView = (TextView) listItem.findViewById(R.id.name_text_view);
                                textView.setText(app.getAppName());
                                int resourceId = R.drawable.icon_listing_more_info_showing;

                                imageView.setImageResource(resourceId);
                                // Inserting at positions 0 and 1 puts the app above the other
                                // sections. When several apps are displayed, each later one lands
                                // above the earlier ones.
                                showingInfoLayout.addView(headerTextView, 0);
                                showingInfoLayout.addView(listItem, 1);
                                listItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The app's integration flag picks an external handler for
                                        // the URL. Otherwise the URL opens in an in-app web view
                                        // titled with the app name.
                                        if (app.getC3piFlexmlsIntegration().isScheduleListingShowingUseNewWindow()) {
                                            IntentHelper.openUri(Uri.parse(integrationUrl), getActivity());
                                        } else {
                                            IntentHelper.startWebViewActivity(getActivity(), app.getAppName(), integrationUrl);
                                        }
                                    }
                                });

                                showingInfoLayout.invalidate();
                            }
                        });
                    }
                }
            }

            @Override
            public void failure(Throwable throwable) { }
        });
    }
}
