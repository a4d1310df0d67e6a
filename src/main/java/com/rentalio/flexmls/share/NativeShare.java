/*
 * Shares a listing, a cart, a chosen set of listings or a saved search. It asks for a target app,
 * picks a direct or indirect link type from that app's package, has the server create a shared
 * link, then loads any subject text it needs and launches the share intent. Each step runs inside
 * the previous step's asynchronous callback: share, onGetShareApp, one of the link-creating
 * methods, executeSharedCallback, then sendMessage. The target decides which requests are made; a
 * target with no case, such as NEW_SEARCH, makes none. A collection's loaded cart is kept in a
 * field so that sendMessage can use its name.
 */
package com.rentalio.flexmls.share;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SharedLink;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.TaskListener;

import io.gonative.android.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * To get share app and build a {@link Message}, then send the message to the selected app.
 */
public class NativeShare {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(NativeShare.class);

    /**
     * Logged when the shared link response does not hold exactly one link.
     */
    private static final String CREATE_SHARED_LINK_ERROR = "shared link created with data error.";

    // Known app packages.
    private static final String EMAIL = "com.android.email";
    private static final String GMAIL = "com.google.android.gm";
    private static final String MESSAGING = "com.android.messaging";
    private static final String MMS = "com.android.mms";

    /**
     * Chooses both which link request onGetShareApp makes and how sendMessage builds the subject.
     */
    private Target target;
    /**
     * Holds a listing, cart or saved-search id depending on target; the list constructor leaves it
     * null.
     */
    private String targetId;
    private List<String> listingIds;

    /**
     * Set only on the COLLECTION path. sendMessage reads it for COLLECTION only after it has been
     * set, because link creation starts inside the same callback that assigns it.
     */
    private ListingCart listingCart;
    private FlexMlsService flexMlsService;

    public NativeShare(final Target target, final String targetId) {
        this.target = target;
        this.targetId = targetId;
        this.flexMlsService = FlexMlsServiceFactory.instance().getEmissaryApiService();
    }

    /**
     * Copies the ids so later changes to the caller's list do not alter the request.
     */
    public NativeShare(final List<String> listingIds) {
        this.target = Target.SELECTED_CART;
        this.listingIds = new LinkedList<>(listingIds);
        this.flexMlsService = FlexMlsServiceFactory.instance().getEmissaryApiService();
    }

    /**
     * If no app is chosen, or the lookup fails, only a data-anomaly event is logged and nothing is
     * shared.
     */
    public void share() {
        Activity activity = MainActivity.getActivity();
        IntentHelper.getShareApp(activity, new TaskListener<ResolveInfo>() {
            @Override
            public void finish(boolean finished, ResolveInfo resolveInfo) {
                if (finished && resolveInfo != null) {
                    onGetShareApp(resolveInfo);
                } else {
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "failed to get target app for sharing.");
                }
            }
        });
    }

    private void onGetShareApp(final ResolveInfo resolveInfo) {
        final String targetPackage;

        // Without activity info the package stays empty, so no known-app check matches and the
        // link is indirect.
        if (resolveInfo.activityInfo != null) {
            targetPackage = resolveInfo.activityInfo.packageName;
            FlurryUtil.logEvent(FlurryEvent.APP_SHARE, String.format("Shared package name %s", targetPackage));
        } else {
            targetPackage = "";
        }

        SharedLink.Type type;

        // Known mail and messaging apps get a direct link, all others an indirect one.
        if (targetPackage.contains(EMAIL) ||
            targetPackage.contains(GMAIL) ||
            targetPackage.contains(MESSAGING) ||
            targetPackage.contains(MMS)) {
            // Matching uses contains, so "com.google.android.gm" gives Direct while
            // "com.example.notes" gives Indirect.
            type = SharedLink.Type.Direct;
        } else {
            type = SharedLink.Type.Indirect;
        }

        switch (target) {
            case LISTING:
                createListingSharedLink(type, targetId, resolveInfo);
                break;

            case SELECTED_CART:
                createListingsSharedLink(type, listingIds, resolveInfo);
                break;

            case COLLECTION:
                // A copy the anonymous callback can capture, because type is assigned in two
                // branches and so is not effectively final.
                final SharedLink.Type type1 = type;
                CallExecutor.getInstance().executeCall(
                        new BaseCallback<SparkResponse<ListingCart>>(flexMlsService.getCart(targetId)) {

                            @Override
                            protected void doHandleResult(SparkResponse<ListingCart> response) {
                                // Uses the first cart in the results; the link is created only
                                // after the cart loads, from its listing ids.
                                listingCart = response.getResponseData().getResults().get(0);
                                createListingsSharedLink(type1, listingCart.getListingIds(), resolveInfo);
                            }
                        });
                break;

            case SAVED_SEARCH:
                createSearchSharedLink(type, targetId, resolveInfo);
                break;

            default:
                break;
        }
    }

    private void createListingSharedLink(final SharedLink.Type type,
                                         final String listingId,
                                         final ResolveInfo resolveInfo) {
        // Wraps the single id in a one-element list so it goes through the same multi-listing
        // request.
        List<String> listingIds = new ArrayList<>(1);
        listingIds.add(listingId);
        createListingsSharedLink(type, listingIds, resolveInfo);
    }

    private void createListingsSharedLink(final SharedLink.Type type,
                                          final List<String> listingIds,
                                          final ResolveInfo resolveInfo) {
        SharedLink.ListingsSharedLinkRequest request = new SharedLink.ListingsSharedLinkRequest(type, listingIds);
        Call<SparkResponse<SharedLink>> call = flexMlsService.createListingsSharedLink(request.getSparkRequest());
        executeSharedCallback(call, resolveInfo);
    }

    private void createSearchSharedLink(final SharedLink.Type type,
                                        final String savedSearchId,
                                        final ResolveInfo resolveInfo) {
        SharedLink.SearchSharedLinkRequest request = new SharedLink.SearchSharedLinkRequest(type, savedSearchId);
        Call<SparkResponse<SharedLink>> call = flexMlsService.createSearchSharedLink(request.getSparkRequest());
        executeSharedCallback(call, resolveInfo);
    }

    private void executeSharedCallback(Call<SparkResponse<SharedLink>> call,
                                       final ResolveInfo resolveInfo) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SharedLink>>(call) {

            @Override
            protected void doHandleResult(SparkResponse<SharedLink> response) {
                List<SharedLink> results = response.getResponseData().getResults();
                // Exactly one link is expected; zero or several only log an anomaly, and nothing
                // is shared.
                if (results.size() == 1) {
                    SharedLink sharedLink = results.get(0);
                    sendMessage(resolveInfo, sharedLink.getSharedUri());
                } else {
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_SHARED_LINK_ERROR);
                }
            }
        });
    }

    private void sendMessage(final ResolveInfo resolveInfo,
                             final String url) {
        // One-element arrays let the anonymous callbacks assign subject and text, since captured
        // locals must be effectively final. The text starts as the bare link, and only the LISTING
        // case replaces it.
        final String[] subject = {""};
        final String[] text = {url};
        final Activity contextActivity = MainActivity.getActivity();

        switch (target) {
            case LISTING:
                // Reloads the listing so the message can carry the address as subject and agent
                // wording around the link.
                CallExecutor.getInstance().executeCall(
                        new BaseCallback<SparkResponse<Listing>>(flexMlsService.getListing(targetId, new HashMap<String, String>())){

                            @Override
                            protected void doHandleResult(SparkResponse<Listing> response) {
                                Listing listing = response.getResponseData().getResults().get(0);
                                Message message = Message.buildMessageWithReferrer(url, listing);
                                subject[0] = message.getSubject();
                                text[0] = message.getText();
                                IntentHelper.share(subject[0], text[0], resolveInfo, contextActivity);
                            }
                        });
                break;

            case COLLECTION:
                // Uses the name of the cart loaded in onGetShareApp; the text is just the link.
                subject[0] = listingCart.getName();
                IntentHelper.share(subject[0], text[0], resolveInfo, contextActivity);
                break;

            case SELECTED_CART:
                // A chosen set of listings has no name of its own, so a fixed localized subject is
                // used.
                subject[0] = contextActivity.getString(R.string.listings);
                IntentHelper.share(subject[0], text[0], resolveInfo, contextActivity);
                break;

            case SAVED_SEARCH:
                // The saved search is fetched only for its name, which becomes the subject.
                CallExecutor.getInstance().executeCall(
                        new BaseCallback<SparkResponse<SavedSearch>>(flexMlsService.getSavedSearch(targetId, new HashMap<String, String>())) {

                            @Override
                            protected void doHandleResult(SparkResponse<SavedSearch> response) {
                                SavedSearch savedSearch = response.getResponseData().getResults().get(0);
                                subject[0] = savedSearch.getName();
                                IntentHelper.share(subject[0], text[0], resolveInfo, contextActivity);
                            }
                        });
                break;

            default:
                break;
        }
    }
}
