/*
 * Shows the full details of one listing in a full-screen dialog, using abstract hooks that
 * subclasses fill in for the toolbar menu, tracking parameters and permission flags. onCreate
 * reads the listing id, sibling ids, recommended cart, results origin and photo page from the
 * bundle, and onResume fetches the listing when none is loaded yet. The fetch result goes to
 * listingRetrieved, which parses the custom-field JSON and then rebuilds the gallery, summary,
 * more-info rows, member and office block, grouped fields, action bar and plug-in app rows, in
 * that order. The progress dialog is shown for the fetch and hidden on success, on failure and in
 * onStop.
 */
package com.rentalio.flexmls.results;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.CustomFieldName;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldOrderItem;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.c3pi.Evaluator;
import com.rentalio.flexmls.common.BrowseDocumentsFragment;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.history.HistoryWebFragment;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GalleryPagerAdapter;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.PagerContainer;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.ui.ViewFactory;
import com.rentalio.flexmls.ui.ViewPagerWithPagingToggle;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseListingDetailsFragment extends FullScreenDialog {

    public static final String LOG_TAG = GeneralUtil.logTagForClass(BaseListingDetailsFragment.class);
    /**
     * Only these two standard fields may be filled from listing getters when the custom-field data
     * lacks them; getFieldViews checks this list before calling StandardFieldName.valueOf, so its
     * switch only ever sees these two names.
     */
    private static final List<String> CUSTOM_EXPANDED_STANDARD_FIELDS = Arrays.asList(StandardFieldName.DaysOnMarket
            .name(), StandardFieldName.CumulativeDaysOnMarket.name());

    /**
     * After onCreate this list is never empty: when no ids are passed it becomes a one-element
     * list holding listingId.
     */
    protected List<String> listingIds;
    protected String listingId;
    protected Listing listing;
    private ListingCart recommendedCart;
    protected ResultsOrigin resultsOrigin;

    protected View rootView;
    private ViewGroup galleryLayout;
    private ViewGroup listingSummaryLayout;
    private TextView moreInfoHeader;
    private ViewGroup moreInfoLayout;
    private ViewGroup membersOfficeLayout;
    private ViewGroup fieldsLayout;

    /**
     * Parsed from the listing's "Main" custom-field array. Each list element is a map with one
     * group name mapped to a list of one-entry maps, each pairing a field name with its value.
     */
    private List<Map<String, List<Map<String, String>>>> orderedGroupsToFieldsData;

    private LayoutInflater layoutInflater;
    /**
     * Index of the photo on screen. It is saved and restored with the instance state, reset to 0
     * when a new listing replaces a shown one, and taken from the pager after setCurrentItem.
     */
    private int photoPage;

    /**
     * The same tag is used to display and to hide the progress dialog, so both calls act on one
     * dialog.
     */
    private static final String PROGRESS_TAG = "listings_details_fragment_progress_bar";

    /**
     * listingIds must be an ArrayList or null, because it is cast for the bundle. resultsOrigin
     * must not be null; it is stored by ordinal and read back with ResultsOrigin.values(), so the
     * enum order has to stay the same between writing and reading.
     */
    public static ListingDetailsFragment newInstance(String listingId, List<String> listingIds, ListingCart recommendedCart,
            ResultsOrigin resultsOrigin) {
        Bundle bundle = new Bundle();
        bundle.putString("listing_id", listingId);
        bundle.putStringArrayList("listing_ids", (ArrayList<String>) listingIds);
        bundle.putParcelable("args_key_recommended_cart", recommendedCart);
        bundle.putInt("results_origin", resultsOrigin.ordinal());
        ListingDetailsFragment fragment = new ListingDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys match those written by newInstance and onSaveInstanceState. "photo_page" is only
        // written to saved state, so a fresh fragment starts at page 0.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listingId = args.getString("listing_id");
            listingIds = args.getStringArrayList("listing_ids");
            recommendedCart = args.getParcelable("args_key_recommended_cart");
            resultsOrigin = ResultsOrigin.values()[args.getInt("results_origin")];
            photoPage = args.getInt("photo_page", 0);
        }

        // A missing id is only logged; onResume then skips the fetch when the id is null.
        if (listingId == null || listingId.length() == 0) {
            Log.e(LOG_TAG, "Listing id argument was not passed");
        }

        // With no sibling list, the shown listing alone forms the list, e.g. id "A" gives ["A"].
        if (listingIds == null || listingIds.size() == 0) {
            listingIds = new ArrayList<>(1);
            listingIds.add(listingId);
        }

        // Tracking runs only on first creation, so recreating the fragment from saved state does
        // not report the view again.
        if (savedInstanceState == null) {
            trackListing(listingId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys onCreate reads, plus the current photo page so the gallery reopens
        // where the user left it.
        outState.putString("listing_id", listingId);
        outState.putStringArrayList("listing_ids", (ArrayList) listingIds);
        outState.putParcelable("args_key_recommended_cart", recommendedCart);
        outState.putInt("results_origin", resultsOrigin.ordinal());
        outState.putInt("photo_page", photoPage);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress dialog so a fetch still pending when the screen stops does not leave
        // it showing.
        block(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        // The layouts looked up below are used by listingRetrieved, so a listing can only be shown
        // after this method has run.
        rootView =  inflater.inflate(R.layout.fragment_listing_details, container, false);

        initToolbar(rootView);

        galleryLayout = (ViewGroup)rootView.findViewById(R.id.listing_photos_layout);
        listingSummaryLayout = (ViewGroup)rootView.findViewById(R.id.listing_summary_extended);
        moreInfoHeader = (TextView)rootView.findViewById(R.id.more_info_header);
        moreInfoLayout = (ViewGroup)rootView.findViewById(R.id.more_info_layout);
        membersOfficeLayout = (ViewGroup)rootView.findViewById(R.id.members_office_layout);
        fieldsLayout = (ViewGroup)rootView.findViewById(R.id.main_layout);

        return rootView;
    }

    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Subclasses add their own menu items after the navigation button has been set to close
        // the dialog.
        initToolbarMenu(toolbar);
    }

    protected abstract void initToolbarMenu(Toolbar toolbar);

    private void trackListing(String listingId) {
        // A null parameter map from the subclass skips tracking entirely; the tracking response is
        // ignored.
        Map<String, String> listingTrackingParameters = getListingTrackingParameters(listingId);
        if (listingTrackingParameters != null) {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance()
                    .getFlexMlsTrackingService().trackListing(listingTrackingParameters)) {
                @Override
                protected void doHandleResult(SparkResponse sparkResponse) {
                    // nothing to handle for a tracking call
                }
            });
        }
    }

    protected abstract Map<String, String> getListingTrackingParameters(String listingId);

    @Override
    public void onResume() {
        super.onResume();
        // The listing itself is not saved in instance state, so a recreated fragment fetches it
        // again here, while a resume with a listing already loaded does nothing.
        if (listing == null && listingId != null) {
            getListing(listingId);
        }
    }

    protected void getListing(String listingId) {
        block(true);

        if (rootView != null) {
            // The content stays hidden until the result has been laid out, so a half-filled screen
            // is never shown.
            rootView.setVisibility(View.GONE);
        }

        Map<String, String> fields = new HashMap<>();
        // The expansions requested come from the user session and decide which extra listing data
        // the response carries.
        fields.put("_expand", FlexMlsApplication.getInstance().getDataManager().getUserSession().getFullListingExpansions());

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(FlexMlsServiceFactory.instance()
                .getEmissaryApiService().getListing(listingId, fields)) {
            @Override
            protected void doHandleResult(SparkResponse<Listing> listingSparkResponse) {
                // Only the first result is used; the response is expected to hold at least one
                // listing.
                Listing listing = listingSparkResponse.getResponseData().getResults().get(0);

                // Fills the views first, then hides the progress dialog, reveals the content and
                // scrolls it to the top.
                listingRetrieved(listing);
                block(false);
                rootView.setVisibility(View.VISIBLE);
                if (rootView instanceof ScrollView) {
                    ((ScrollView)rootView).fullScroll(ScrollView.FOCUS_UP);
                }
            }

            @Override
            protected void callFailed(Throwable t) {
                // On failure only the progress dialog is hidden; the content view stays gone.
                block(false);
            }
        });
    }

    private void block(boolean start) {
        if (start) {
            ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
        }
    }

    private void showC3piApps() {
        if (getActivity() == null || getActivity().isFinishing()) {
            // Async c3pi calls fire up and the activity isn't available...
            return;
        }

        FlexMlsApplication.getInstance().getDataManager().fetchC3piApps(getFragmentManager(), new RetrofitCompletionCallback<List<C3piApp>>() {
            @Override
            public void success(List<C3piApp> c3pis) {
                if (c3pis == null || c3pis.isEmpty()) {
                    return;
                }

                for (final C3piApp c3pi : c3pis) {
                    // Apps whose client list lacks "android" are skipped.
                    if (!c3pi.getClients().contains("android")) {
                        // This C3PI isn't available on android so don't show it in the list.
                        continue;
                    }
                    // Only these four categories pass, and they are the same four that
                    // addC3piAppUI maps to icons.
                    if (!(c3pi.getCategories().contains("Showing Scheduling")
                            || c3pi.getCategories().contains("Public Records")
                            || c3pi.getCategories().contains("Search")
                            || c3pi.getCategories().contains("Forms"))) {
                        continue;
                    }

                    // Each app is evaluated on its own. Any app the evaluator chooses to display
                    // is appended to the more-info list in the order the callbacks arrive, after
                    // the fixed rows.
                    Evaluator.evaluateApp(c3pi, listing, new Evaluator.Callback() {
                        @Override
                        public void displayApp(final C3piApp c3piApp, final String uri) {
                            // this is an async call; make sure there is still a screen available
                            // to show this
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                addC3piAppUI(c3piApp, uri);
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(Throwable exc) {
            }
        });
    }

    private void initValuesMap() {
        // create gson instance
        Gson gson = new Gson();
        // Reads the "Main" array of the listing's custom-field JSON and converts it with Gson into
        // the nested list-of-maps shape described on the field.
        JsonArray mainGroupArray = listing.getCustomFieldsJson().getAsJsonArray("Main");
        orderedGroupsToFieldsData = gson.fromJson(mainGroupArray, new TypeToken<List<Map<String, List<Map<String, String>>>>>(){}.getType());
    }

    protected void listingRetrieved(Listing listing) {
        // This method is called asynchronously and the fragment may no longer be added to the UI hierarchy, so guard against reinitialization
        if (!isAdded()) {
            return;
        }

        // A listing replacing one already shown opens at its first photo.
        if (this.listing != null) {
            // The check runs before this.listing is reassigned, so a first load keeps a restored
            // page while a replacement starts at 0.
            photoPage = 0;
        }

        this.listing = listing;

        // Must run before initListingFields, which reads the parsed data.
        initValuesMap();

        galleryLayout.setVisibility(View.VISIBLE);
        listingSummaryLayout.setVisibility(View.VISIBLE);
        fieldsLayout.setVisibility(View.VISIBLE);

        initPhotosAndPagerIndicator();
        ListingUtil.initListingSummary(listing, getActivity(), listingSummaryLayout, false, false);
        // Each container is cleared before it is refilled, so calling this again for a new listing
        // does not duplicate rows.
        moreInfoLayout.removeAllViews();
        initMoreInfoLayout();
        membersOfficeLayout.removeAllViews();
        ViewFactory.getInstance().initMemberAndOfficeLayout(getActivity(), layoutInflater, membersOfficeLayout, listing, false, allowAgentOfficeDrillDown());
        membersOfficeLayout.setVisibility(View.VISIBLE);
        fieldsLayout.removeAllViews();
        initListingFields();

        setupListingActions();

        // Plug-in rows are requested last, so they land below the fixed more-info rows.
        showC3piApps();
    }

    protected abstract boolean allowAgentOfficeDrillDown();

    protected abstract boolean allowPhoneNumbers();

    protected void setupListingActions() {
        // Actions buttons with event actions
        View moreActionsButton = rootView.findViewById(R.id.more_actions_button);
        // The actions bar is the parent of the more-actions button, so both setup calls work
        // inside the same container.
        View actionsRoot = (View)moreActionsButton.getParent();

        ListingActionUtil.setupListingActionsBar(listing, recommendedCart, getActivity(), actionsRoot, resultsOrigin);
        ListingActionUtil.setupListingActionsButton(listing, getFragmentManager(), moreActionsButton, this, resultsOrigin);
    }

    private void initPhotosAndPagerIndicator() {
        Gson gson = new Gson();
        // The photos JSON string is parsed into an array, which feeds both the pager adapter and
        // the photo count checks below.
        JsonArray photosJson = gson.fromJson(listing.getPhotosJson(), JsonArray.class);

        PagerContainer pagerContainer = (PagerContainer) galleryLayout.findViewById(R.id.pager_container);
        ViewPager viewPager = pagerContainer.getViewPager();
        viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), listingId, photosJson));
        // The pager moves to the stored page, which is zero unless restored, and the counter and
        // the left padding follow the page the pager actually shows.
        viewPager.setCurrentItem(photoPage, false);
        photoPage = viewPager.getCurrentItem();
        UiUtil.setVariablePagerLeftPadding(viewPager, photoPage);

        // divider space between photos
        viewPager.setPageMargin(viewPager.getPaddingRight());

        // The page count comes from the adapter and is used for every indicator text.
        final int pageCount = pagerContainer.getViewPager().getAdapter().getCount();

        final TextView pageNumberView = (TextView) listingSummaryLayout.findViewById(R.id.view_pager_indicator);

        if (photosJson.size() > 0) {
            // The indicator is set only when photos exist; e.g. photoPage 0 with 3 pages formats
            // as 1 and 3.
            pageNumberView.setText(String.format(getString(R.string.xOfNPattern), photoPage + 1, pageCount));
        }

        // no paging gesture with fewer than two photos
        ((ViewPagerWithPagingToggle)pagerContainer.getViewPager()).setPagingEnabled(photosJson.size() >= 2);

        pagerContainer.addPageSelectedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping photoPage in step with swipes lets onSaveInstanceState store the page
                // actually shown.
                photoPage = position;
                pageNumberView.setText(String.format(getString(R.string.xOfNPattern), position + 1, pageCount));

                UiUtil.setVariablePagerLeftPadding(pagerContainer.getViewPager(), position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initMoreInfoLayout() {
        // map
        UiUtil.addListItem(getActivity(), moreInfoLayout, R.layout.list_item_one, R.drawable.icon_listing_more_info_map, R.string.map, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.showMapLocation(getActivity(), listing.getLatitude(), listing.getLongitude(), listing.getAddressLineOne());
            }
        });

        // driving directions
        UiUtil.addListItem(getActivity(), moreInfoLayout, R.layout.list_item_one, R.drawable.icon_listing_more_info_directions, R.string.driving_directions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.showMapDirections(getActivity(), listing.getLatitude(), listing.getLongitude(), listing.getAddressLineOne());
            }
        });

        // videos and virtual tours
        int totalVideos = getArrayLength(listing.getVideos()) + getArrayLength(listing.getVirtualTours());

        if (totalVideos > 0) {
            UiUtil.addListItemTwo(getActivity(), moreInfoLayout, R.layout.list_item_two, R.drawable.icon_listing_more_info_videos, R.string.videos_virtual_tours, "" + totalVideos, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideosFragment.newInstance(listing.getId()).show(getFragmentManager());
                }
            });
        }

        // documents
        final List<?> documents = listing.getDocuments();
        // The row appears only when the list is non-null and the listing reports a positive
        // document count; the row shows the list's size.
        if (null != documents && listing.getDocumentsCount() > 0) {
            UiUtil.addListItemTwo(getActivity(), moreInfoLayout, R.layout.list_item_two, R.drawable.icon_listing_more_info_documents, R.string.documents, "" + documents.size(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowseDocumentsFragment.newInstance(listing.getAddressLineOne(), listing.getId()).show(getFragmentManager());
                }
            });
        }

        // private remarks
        addMoreRemarks(StandardFieldName.PrivateRemarks, listing.getPrivateRemarks());

        // private office remarks
        addMoreRemarks(StandardFieldName.PrivateOfficeRemarks, listing.getPrivateOfficeRemarks());

        // listing history
        if (supportsHistory()) {
            UiUtil.addListItem(getActivity(), moreInfoLayout, R.layout.list_item_one, R.drawable.icon_search_recent, R.string.listing_history, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryWebFragment.newInstance(listingId).show(getFragmentManager());
                }
            });
        }

        moreInfoHeader.setVisibility(View.VISIBLE);
        moreInfoLayout.setVisibility(View.VISIBLE);
    }

    protected abstract boolean supportsHistory();

    private void addMoreRemarks(StandardFieldName standardName, final String remarks) {
        // remarks must not be null; an empty string adds no row.
        if (remarks.length() > 0) {
            // The row label comes from field metadata for the listing's property type, and the
            // full text opens in a dialog.
            final Field field = FlexMlsApplication.getInstance().getDataManager().getCustomFieldOrStandardField(standardName, listing.getPropertyTypeCode());

            UiUtil.addListItemTwo(getActivity(), moreInfoLayout, R.layout.list_item_two_ellipsize, R.drawable.icon_listing_more_info_remarks, field.getLabel(), remarks, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GenericDialog.newInstance(field.getLabel(), remarks).show(getFragmentManager());
                }
            });
        }
    }

    private void addC3piAppUI(final C3piApp c3piApp, final String uri) {
        int icon;

        // The first matching category wins, so an app in both "Showing Scheduling" and "Forms"
        // gets the showing icon.
        if (c3piApp.getCategories().contains("Showing Scheduling")) {
            icon = R.drawable.icon_listing_more_info_showing;
        } else if (c3piApp.getCategories().contains("Public Records")) {
            icon = R.drawable.icon_listing_more_info_taxes;
        } else if (c3piApp.getCategories().contains("Search")) {
            icon = R.drawable.icon_listing_more_info_plugin;
        } else if (c3piApp.getCategories().contains("Forms")) {
            icon = R.drawable.icon_generic_forms;
        } else {
            icon = 0;
        }

        UiUtil.addListItem(getActivity(), moreInfoLayout, R.layout.list_item_one, icon, c3piApp.getAppName(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apps flagged for a new window open the URI outside the app; the others load in
                // an in-app web view titled with the app name.
                if (c3piApp.getC3piFlexmlsIntegration().isShownInNewWindow()) {
                    IntentHelper.openUri(Uri.parse(uri), getActivity());
                } else {
                    IntentHelper.startWebViewActivity(getActivity(), c3piApp.getAppName(), uri);
                }
            }
        });
    }

    private void initListingFields() {
        List<FOSFieldGroup> groups = FlexMlsApplication.getInstance().getDataManager().getFieldGroupsForPropertyType(listing.getPropertyTypeCode());
        TextView fieldGroupHeaderTextView;

        //change orderedGroupsToFieldsData into hash map
        Map<String, List<Map<String, String>>> fieldDataMap = new HashMap<>();
        // Each element holds one group, so its first key is the group name; a repeated group name
        // keeps the later list.
        for (Map<String, List<Map<String, String>>> data : orderedGroupsToFieldsData) {
            String groupName = data.keySet().iterator().next();
            fieldDataMap.put(groupName, data.get(groupName));
        }

        // Groups are shown in the order the field metadata returns them for this property type,
        // not in the JSON order.
        for (FOSFieldGroup nameAndIndex : groups) {

            List<Map<String, String>> keyValuePairs = fieldDataMap.get(nameAndIndex.getName());

            if (!fieldDataMap.containsKey(nameAndIndex.getName())) {
                // this custom field isn't defined as part of the listing, skip it
                continue;
            }
            // A header is inflated for every group present, but it is added only when the group
            // yields at least one view.
            fieldGroupHeaderTextView = (TextView) layoutInflater.inflate(R.layout.list_header, fieldsLayout, false);
            fieldGroupHeaderTextView.setText(nameAndIndex.getLabel());

            // the group header is only shown if the group has something to display
            if (keyValuePairs != null && keyValuePairs.size() > 0){
                List<View> viewsForGroup = getFieldViews(keyValuePairs, (ViewGroup)layoutInflater.inflate(R.layout.flow_layout, fieldsLayout, false), nameAndIndex);
                if (viewsForGroup.size() > 0) {
                    fieldsLayout.addView(fieldGroupHeaderTextView);
                    for (View listingInfoView: viewsForGroup) {
                        fieldsLayout.addView(listingInfoView);
                    }
                }
            }
        }

    }

    private List<View> getFieldViews(List<Map<String, String>> keyValueList, ViewGroup flowLayout, FOSFieldGroup fieldGroup) {
        List<View> fieldViews = new LinkedList<View>();
        Map<String, String> fieldsDataMap = new HashMap<>();
        boolean addedFlowContainer = false;
        //change keyValueList to map
        for(Map<String, String> fieldData : keyValueList){
            // Each entry holds one field, so its first key and first value form the pair; a
            // repeated field name keeps the later value.
            fieldsDataMap.put(fieldData.keySet().iterator().next(), fieldData.values().iterator().next());
        }

        for(FieldOrderItem fieldOrderItem : fieldGroup.getFieldOrderItems()){
            String fieldName = fieldOrderItem.getName();
            // Data is looked up under the original custom field name when the order item has a
            // non-empty one; otherwise it falls back to the item's own name.
            String originalFieldName = fieldOrderItem.getOriginalCustomField() != null && !fieldOrderItem.getOriginalCustomField().isEmpty() ? fieldOrderItem.getOriginalCustomField() : fieldName;
            String value;

            // A field absent from the data is shown only if it is days on market or cumulative
            // days on market, taken from the listing itself.
            if (!fieldsDataMap.containsKey(originalFieldName)) {
                if (CUSTOM_EXPANDED_STANDARD_FIELDS.contains(fieldName)) {
                    switch (StandardFieldName.valueOf(fieldName)) {
                        case DaysOnMarket:
                            value = listing.getDaysOnMarket();
                            break;
                        case CumulativeDaysOnMarket:
                            value = listing.getCumulativeDaysOnMarket();
                            break;
                        default:
                            //found the field but skipping over
                            continue;
                    }
                } else {
                    // this custom field isn't defined as part of the listing, skip it
                    continue;
                }
            } else {
                value = fieldsDataMap.get(originalFieldName);
            }
            // Metadata is looked up by the plain name first, then by the name qualified with the
            // group; a field with neither is logged and skipped.
            Field field = FlexMlsApplication.getInstance().getDataManager().getField(fieldName);
            if (field == null || field.getFieldName() == null) {
                field = FlexMlsApplication.getInstance().getDataManager().getField(FullFieldName.generateFullyQualifiedName(fieldName, fieldGroup.getName()));
                if (field == null || field.getFieldName() == null) {
                    Log.w(LOG_TAG, String.format("Metadata not available, field will not be displayed: %s", fieldName));
                    continue;
                }
            }

            StandardFieldName standardName = null;
            try {
                // valueOf throws for a null or unknown name, which leaves standardName null and
                // marks the field as custom.
                standardName = StandardFieldName.valueOf(FlexMlsApplication.getInstance().getDataManager().getStandardFieldForCustomField(field.getFieldName()));
            } catch (Exception exc) {
                // not a standard field
            }
            // A standard field is hidden when the data manager lists it as excluded from full
            // listing details; custom fields are never excluded here.
            boolean allowField = null == standardName || FlexMlsApplication.getInstance().getDataManager().getFullListingDetailsExcludedFieldNames().contains(standardName) == false;

            // Excluded fields get an empty value, which the next check turns into a skip.
            value = allowField ?  formatFieldValue(value, field, standardName) : "";

            if (value.isEmpty()) {
                continue;
            }
            // A Boolean field whose value parses as true, ignoring case, becomes a label bubble.
            // Any other Boolean value falls through to the two-column row below.
            if (field.getFieldType().equals(FieldType.Boolean) && Boolean.valueOf(value)) {
                TextView textView = (TextView) layoutInflater.inflate(R.layout.bubble_text_view, flowLayout, false);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setText(field.getLabel());
                flowLayout.addView(textView);
                if (!addedFlowContainer) {
                    // The shared flow layout is inserted once, at index 0, so all true Boolean
                    // bubbles appear above the group's two-column rows.
                    fieldViews.add(0, flowLayout);
                    flowLayout.setVisibility(View.VISIBLE);
                    addedFlowContainer = true;
                }
            } else {
                ViewGroup fieldLayout = (ViewGroup) layoutInflater.inflate(R.layout.list_item_two, fieldsLayout, false);
                TextView textLeft = (TextView) fieldLayout.findViewById(R.id.left_text);
                TextView textRight = (TextView) fieldLayout.findViewById(R.id.right_text);

                // Phone links are applied only when the subclass allows phone numbers.
                if (allowPhoneNumbers()) {
                    // linkify
                    textRight.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                }

                textLeft.setText(field.getLabel());
                textRight.setText(value);
                fieldViews.add(fieldLayout);
            }
        }
        return fieldViews;
    }

    private String formatFieldValue(String value, Field field, StandardFieldName standardName) {
        // Null, empty, eight-asterisk values and fields excluded by name all give an empty string,
        // which callers treat as "don't show".
        if (null == value || value.length() <= 0 || "********".equals(value) || FlexMlsApplication.getInstance().getDataManager().getFullListingDetailsExcludedFieldNamesAsStrings().contains(field.getFieldName())) {
            return"";
        }
        switch (field.getFieldType()) {
            case Decimal:
                //strip decimals before we determine what the case on this is
                value = value.replaceAll("\\.0*$", "");

                // we can at least pick up the known monetary formatted fields from the data manager if available
                if (null != standardName) {
                    // Standard fields are formatted as price only when listed as currency fields;
                    // custom fields rely on CustomFieldName's check of the field name.
                    if (FlexMlsApplication.getInstance().getDataManager().getCurrencyFormattedFieldNames().contains(standardName)) {

                        value = GeneralUtil.formatPrice(Float.valueOf(value), true);
                    }
                } else {
                    // try strategy to parse value from  field name
                    if (CustomFieldName.isCurrencyCustomField(field.getFieldName())) {
                        value = GeneralUtil.formatPrice(Float.parseFloat(value), true);
                    }
                }
                // fall through ...
            case Boolean:
            case Character:
            case Date:
            case Datetime:
            case Integer:
                // These types return the value unchanged, including a Decimal that falls through
                // from above.
                return value;

            default:
                // Any other field type yields an empty string, so its field is hidden.
                return "";
        }
    }

    private void initRooms() {
        // Adds a "Rooms" header, then each room's non-empty fields as two-column rows, followed by
        // a blank header after every room as a separator.
        TextView sectionHeaderTextView = (TextView) layoutInflater.inflate(R.layout.list_header, fieldsLayout, false);
        sectionHeaderTextView.setText(R.string.rooms);

        fieldsLayout.addView(sectionHeaderTextView);

        Listing.Room[] rooms = listing.getRooms();

        for (Listing.Room room : rooms) {
            for (Map.Entry<String, String> entry : room.getFields().entrySet()) {
                if (!Strings.isNullOrEmpty(entry.getValue())) {
                    UiUtil.addListItemTwo(getActivity(), fieldsLayout, R.layout.list_item_two, 0, entry.getKey(), entry.getValue(), null);
                }
            }

            // add an empty spacer view
            sectionHeaderTextView = (TextView) layoutInflater.inflate(R.layout.list_header, fieldsLayout, false);
            sectionHeaderTextView.setText(" ");
            fieldsLayout.addView(sectionHeaderTextView);
        }
    }

    private static int getArrayLength(Object[] objects) {
        // A null array counts as zero, so a listing without videos or tours still sums correctly.
        if (null != objects) {
            return objects.length;
        } else {
            return 0;
        }
    }
}
