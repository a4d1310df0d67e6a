/*
 * Builds a full-screen share dialog for one listing, a set of selected listings, a listing
 * collection, a saved search or a new search, and picks which of these it is from its arguments.
 * The user either picks a contact and presses the toolbar share action, or chooses another app
 * under "more options". Pressing share creates a shared link on the service and emails it to the
 * contact; search targets also save the search and subscribe the contact or give them the search.
 * Choosing an app creates a link and passes it to that app in a share intent. A TaskManager tracks
 * the server calls, and the dialog closes only when all of them succeed.
 */
package com.rentalio.flexmls.share;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.EmailEndPointRequest;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.NewsFeed;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SharedLink;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.Subscription;
import com.rentalio.flexmls.contacts.ContactsChooserDialogFragment;
import com.rentalio.flexmls.contacts.PortalUtil;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.rentalio.flexmls.util.TaskListener;
import com.rentalio.flexmls.util.TaskManager;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Fragment to share a search, collection, saved search, or listing(s)
 */
public class ShareFragment extends FullScreenDialog implements FragmentResultListener {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ShareFragment.class);

    /**
     * Task names registered with the TaskManager; every name passed to its constructor must later
     * be reported as success before the dialog is dismissed.
     */
    private static final String TASK_EMAIL_NOTIFICATION = "email_notification";
    private static final String TASK_NEWS_FEED_SUBSCRIPTION = "news_feed_subscription";

    /**
     * Messages logged as data anomalies when a create call does not return exactly one result.
     */
    private static final String CREATE_SAVED_SEARCH_ERROR = "saved search created with data error.";
    private static final String CREATE_SHARED_LINK_ERROR = "shared link created with data error.";

    /**
     * Package names matched by substring in onGetShareApp; a chosen app whose package contains one
     * of them gets a Direct link instead of an Indirect one.
     */
    private static final String EMAIL = "com.android.email";
    private static final String GMAIL = "com.google.android.gm";
    private static final String MESSAGING = "com.android.messaging";
    private static final String MMS = "com.android.mms";

    private EditText searchNameEditText;
    private TextView searchNameTextView;
    private TextView contactNameTextView;
    private EditTextWithDummy messageEditText;
    private Switch subscribeSwitch;

    private MenuItem shareButton;

    private FlexMlsService flexMlsService;
    private TaskManager taskManager;

    /**
     * Listing ids passed in for a selected-cart share; they are also read by
     * createCollectionSharedLink once the cart is cached.
     */
    private ArrayList<String> listingIds;
    private Listing listing;
    /**
     * Set once in onCreate and read by nearly every method to choose titles, visible views,
     * validation rules and which link request to build.
     */
    private Target target;

    private ViewResultsHelper viewResultsHelper;
    private String searchName;
    /**
     * Id of a saved search created by an earlier share attempt, kept so that a retry reuses it
     * instead of saving the same search twice.
     */
    private String searchId;
    /**
     * Recipient chosen in the contact chooser; it is used for portal setup, news feed
     * subscription, search association and the notification email.
     */
    private String contactId;
    private ResultsOrigin resultsOrigin;

    /**
     * Portal flags from the contact chooser: when vowEnabled is false, share first enables an
     * existing portal (vowExists) or creates one before saving the search.
     */
    private boolean vowExists;
    private boolean vowEnabled;

    private View rootView;
    /**
     * cartCache maps a cart id to the fetched cart, and filterCache maps a saved search id to its
     * filter string, so repeat lookups skip the network call.
     */
    private Map<String, ListingCart> cartCache = new HashMap<>();
    private Map<String, String> filterCache = new HashMap<>();

    /**
     * Each factory stores the origin's ordinal, so the ResultsOrigin constant order must stay
     * stable for arguments saved and restored across process restarts.
     */
    public static ShareFragment newInstance(ResultsOrigin resultsOrigin) {
        Bundle args = new Bundle();
        args.putInt("results_origin", resultsOrigin.ordinal());

        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static ShareFragment newInstance(Listing listing, ResultsOrigin resultsOrigin) {
        Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        args.putInt("results_origin", resultsOrigin.ordinal());

        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static ShareFragment newInstance(ArrayList<String> cartListingIds, ResultsOrigin resultsOrigin) {
        Bundle args = new Bundle();
        args.putStringArrayList("listing_ids", cartListingIds);
        args.putInt("results_origin", resultsOrigin.ordinal());

        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys read here are the same ones onSaveInstanceState writes, so a recreated dialog
        // gets back the listing, ids and origin.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listing = args.getParcelable("listing");
            listingIds = args.getStringArrayList("listing_ids");
            // The origin decides which helper supplies the filter, title, saved search id and cart
            // id used throughout this dialog.
            resultsOrigin = ResultsOrigin.values()[args.getInt("results_origin")];
        }

        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);

        SearchFilterOrigin filterOrigin = viewResultsHelper.getFilterOrigin();
        // A listing argument wins over the filter origin; with no listing, COLLECTION and
        // SELECTED_CART map directly and SAVED_SEARCH or PROVIDED_SEARCH both become SAVED_SEARCH,
        // while any other origin becomes NEW_SEARCH.
        if (listing != null) {
            target = Target.LISTING;
        } else if (SearchFilterOrigin.COLLECTION == filterOrigin) {
            target = Target.COLLECTION;
        } else if (SearchFilterOrigin.SELECTED_CART == filterOrigin) {
            target = Target.SELECTED_CART;
        } else {
            if ((SearchFilterOrigin.SAVED_SEARCH == viewResultsHelper.getFilterOrigin())
                    || (SearchFilterOrigin.PROVIDED_SEARCH == viewResultsHelper.getFilterOrigin())) {
                target = Target.SAVED_SEARCH;
            } else {
                target = Target.NEW_SEARCH;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The saved state is the same as the arguments, so a restored instance picks the same
        // target in onCreate.
        state.putParcelable("listing", listing);
        state.putStringArrayList("listing_ids", listingIds);
        state.putInt("results_origin", resultsOrigin.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, container, false);

        // The service is fetched before the views exist, and the toolbar is set up before the
        // views because their listeners call validateInput, which uses shareButton.
        init();
        initToolbar(rootView);
        initViews();

        return rootView;
    }

    private void init() {
        flexMlsService = FlexMlsServiceFactory.instance().getEmissaryApiService();
    }

    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The search title is the default and is overwritten for the three listing targets.
        toolbar.setTitle(R.string.share_search);
        if (target == Target.LISTING) {
            toolbar.setTitle(R.string.share_listing);
        } else if (target == Target.COLLECTION) {
            toolbar.setTitle(R.string.share_collection);
        } else if (target == Target.SELECTED_CART) {
            toolbar.setTitle(R.string.share_listings);
        }
        toolbar.inflateMenu(R.menu.menu_share);
        // Kept so validateInput can enable or disable the share action as input changes.
        shareButton = toolbar.getMenu().findItem(R.id.action_share);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        share();
                        return true;
                }

                return false;
            }
        });
    }

    private void initViews() {
        searchNameEditText = (EditText) rootView.findViewById(R.id.search_name_edit_text);
        searchNameTextView = (TextView) rootView.findViewById(R.id.search_name_text_view);
        contactNameTextView = (TextView) rootView.findViewById(R.id.contact_name_text_view);
        messageEditText = (EditTextWithDummy) rootView.findViewById(R.id.message_edit_text);
        subscribeSwitch = (Switch) rootView.findViewById(R.id.subscribe_switch);
        // Listing targets show only a listing summary; the two search targets show the name header
        // and subscribe switch, and check the current filter quietly so the switch starts on when
        // the filter can feed a news feed.
        if (target == Target.LISTING || target == Target.COLLECTION || target == Target.SELECTED_CART) {
            initListingViews();
        } else {
            initSearchViews();
            validateNewsFeed(false);
        }

        initMoreOptionsView();

        contactNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showKeyboard(getActivity(), v, 0, false);
                ContactsChooserDialogFragment dialog = ContactsChooserDialogFragment.newInstance();
                // The request code's ordinal is passed so the chooser's result comes back to
                // onFragmentResult as GET_CONTACT.
                dialog.setTargetFragAndShow(ShareFragment.this, RequestCode.GET_CONTACT
                        .ordinal());
            }
        });
        messageEditText.setDummyView(rootView.findViewById(R.id.dummy_view));

        subscribeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turning the switch on is checked, with errors shown; if the server rejects
                // the filter, doValidateNewsFeed turns the switch back off.
                if (subscribeSwitch.isChecked()) {
                    validateNewsFeed(true);
                }
            }
        });
    }

    private void initListingViews() {
        ViewGroup listing_summary = (ViewGroup) rootView.findViewById(R.id.listing_summary);

        // Only a single listing has a summary to show; collection and selected-cart shares hide
        // it.
        if (target == Target.LISTING) {
            listing_summary.setVisibility(View.VISIBLE);
            ListingUtil.initListingSummary(listing, getContext(), listing_summary, false, false);
        } else {
            listing_summary.setVisibility(View.GONE);
        }
    }

    private void initSearchViews() {
        rootView.findViewById(R.id.search_header).setVisibility(View.VISIBLE);

        // A saved search keeps its existing title and cannot be renamed, so the name is shown
        // read-only and already counts as filled in for validateInput.
        if (target == Target.SAVED_SEARCH) {
            searchName = viewResultsHelper.getFilterTitle();
            searchNameTextView.setText(searchName);
            searchNameTextView.setVisibility(View.VISIBLE);
        } else {
            searchNameEditText.setVisibility(View.VISIBLE);
            searchNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateInput();
                }
            });
            // On focus loss the trimmed name is stored, so a name with trailing spaces is saved
            // without them.
            searchNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        searchName = UiUtil.trim(searchNameEditText);
                        validateInput();
                    }
                }
            });
        }
        rootView.findViewById(R.id.subscribe_layout).setVisibility(View.VISIBLE);
    }

    private void initMoreOptionsView() {
        View moreShareOptions = rootView.findViewById(R.id.more_share_options_text_view);

        // onGetShareApp has no NEW_SEARCH branch, so the other-app option is only shown for
        // targets that it handles.
        moreShareOptions.setVisibility(target == Target.NEW_SEARCH ? View.GONE
                : View.VISIBLE);
        moreShareOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.getShareApp(getActivity(), new TaskListener<ResolveInfo>() {
                    @Override
                    public void finish(
                            boolean success, ResolveInfo shareApp) {
                        // Only a resolved app continues to link creation; a cancelled or failed
                        // choice is just logged.
                        if (success && (shareApp != null)) {
                            onGetShareApp(shareApp);
                        } else {
                            FlurryUtil.logEvent(
                                    FlurryEvent.DATA_ANOMALY,
                                    "failed to get target app for sharing.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the filter for the current search and passes it to doValidateNewsFeed: a saved search
     * id uses the cached filter or fetches the saved search and caches its filter, and without an
     * id the helper's live filter is used directly.
     */
    private void validateNewsFeed(final boolean showError) {
        final String savedSearchId = viewResultsHelper.getSavedSearchId();
        if (!Strings.isNullOrEmpty(savedSearchId)) {
            if (filterCache.containsKey(savedSearchId)) {
                doValidateNewsFeed(showError, filterCache.get(savedSearchId));
            } else {
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>
                        (FlexMlsServiceFactory.instance().getEmissaryApiService()
                                .getSavedSearch(savedSearchId, new HashMap<String, String>())) {
                    @Override
                    protected void doHandleResult(SparkResponse<SavedSearch> result) {
                        // Only the first returned saved search is read; its filter is cached under
                        // the requested id before validation.
                        SavedSearch savedSearch = result.getResponseData().getResults().get(0);
                        String filter = savedSearch.getFilter();
                        filterCache.put(savedSearchId, filter);
                        doValidateNewsFeed(showError, filter);
                    }
                });
            }
        } else {
            doValidateNewsFeed(showError, viewResultsHelper.getSearchFilter());
        }
    }

    private void doValidateNewsFeed(final boolean showError, String searchFilter) {
        Map<String, String> parameters = new HashMap<>(1);
        parameters.put("_filter", searchFilter);
        // Asks the server whether the filter is valid for a news feed by sending it as the _filter
        // parameter.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>
                (FlexMlsServiceFactory.instance().getEmissaryApiService()
                        .validateNewsFeed(parameters)) {
            @Override
            protected void doHandleResult(SparkResponse result) {
                // A valid filter turns the subscribe switch on; this also runs after the silent
                // startup check.
                subscribeSwitch.setChecked(true);
            }

            @Override
            protected void apiFailure(ApiError error) {
                // An API error turns the switch off and is passed to ApiUtil, which is told by
                // showError whether the user should see it.
                subscribeSwitch.setChecked(false);
                ApiUtil.getInstance().handleRetrofitError(getActivity(), error, showError);
            }

            @Override
            protected void callFailed(Throwable t) {
                // A network failure turns the switch off with no message.
                subscribeSwitch.setChecked(false);
            }
        });
    }

    /**
     * Enables the share action only when a contact is chosen and, for search targets, a name is
     * present; for example a new search named "  " trims to empty and stays disabled, while a
     * listing share needs only the contact.
     */
    private boolean validateInput() {
        boolean isValid = false;

        if (target == Target.NEW_SEARCH) {
            searchName = UiUtil.trim(searchNameEditText);
        }
        if ((target == Target.LISTING || target == Target.COLLECTION
                || target == Target.SELECTED_CART
                || !Strings.isNullOrEmpty(searchName))
                && !UiUtil.isEmpty(contactNameTextView)) {
            isValid = true;
        }

        // The button state is set on every call, so it is re-enabled here after share disabled it
        // once input changes again.
        shareButton.setEnabled(isValid);
        return isValid;
    }

    @Override
    public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
        switch (requestCode) {
            case GET_CONTACT:
                // A GET_CONTACT result stores the recipient and both portal flags, then
                // revalidates so share turns on if the name is already set.
                Bundle args = data.getExtras();
                if (args != null) {
                    contactId = args.getString("recipient_id");
                    contactNameTextView.setText(args.getString("recipient_name"));
                    vowExists = args.getBoolean("VowExists");
                    vowEnabled = args.getBoolean("VowEnabled");
                    validateInput();
                }
                break;
        }
    }

    // the 1st step taken upon the share button click
    private void share() {
        // Checked again here because the button state can lag behind the text in the name field.
        if (validateInput()) {
            // Disabled while the server calls run so a second press does not start another share.
            shareButton.setEnabled(false);
            UiUtil.showKeyboard(getActivity(), contactNameTextView, 0, false);
            // Runs when the TaskManager has a result for all of its tasks; the dialog closes only
            // on success, so on failure the user stays on this screen.
            CompletionListener encompassingTaskCompletion = new CompletionListener() {
                @Override
                public void complete(boolean successful) {
                    if (successful) {
                        dismiss();
                    }
                }
            };
            if ((target == Target.LISTING) || (target == Target.COLLECTION)
                    || (target == Target.SELECTED_CART)) {
                // Listing targets only need the notification task, reported by sendNotification
                // after the shared link is created.
                taskManager = new TaskManager(new String[]{TASK_EMAIL_NOTIFICATION}, encompassingTaskCompletion);
                if (target == Target.LISTING) {
                    createListingSharedLink(SharedLink.Type.Direct, listing.getId(), null);
                } else if (target == Target.SELECTED_CART) {
                    createListingsSharedLink(SharedLink.Type.Direct, listingIds, null);
                } else if (target == Target.COLLECTION) {
                    createCollectionSharedLink(SharedLink.Type.Direct, null);
                }
            } else {
                // Search targets also wait for the news feed task, which subscribeNewsFeed reports
                // both when it subscribes and when it only gives the search to the contact.
                taskManager = new TaskManager(new String[]{TASK_EMAIL_NOTIFICATION, TASK_NEWS_FEED_SUBSCRIPTION},
                        encompassingTaskCompletion);
                // A contact without an enabled portal gets one enabled or created first, and the
                // search is saved only after that step succeeds; if it fails, nothing more happens
                // and the dialog stays open.
                if (vowEnabled) {
                    saveSearch();
                } else {
                    CompletionListener portalTaskCompletion = new CompletionListener() {
                        @Override
                        public void complete(boolean successful) {
                            if (successful) {
                                saveSearch();
                            }
                        }
                    };
                    if (vowExists) {
                        PortalUtil.enablePortal(getActivity(), contactId, portalTaskCompletion);
                    } else {
                        PortalUtil.createPortal(getActivity(), contactId, UiUtil.trim(contactNameTextView), portalTaskCompletion);
                    }
                }
            }
        }
    }

    private void shareNewSearch() {
    }

    /**
     * Gets a saved search id and then goes on through onSearchCreated: a saved search target uses
     * its own id, a retry uses the id stored in searchId, and otherwise a new search is created
     * from the entered name and the helper's filter.
     */
    private void saveSearch() {
        if (target == Target.SAVED_SEARCH) {
            // use search id passed in
            onSearchCreated(viewResultsHelper.getSavedSearchId());
        } else {
            if (searchId != null) {
                // use previously created search id
                onSearchCreated(searchId);
            } else {
                // create new search
                SparkRequest savedSearchRequest = SavedSearchRequest.create(searchName, "",
                        viewResultsHelper.getSearchFilter(), "");
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(flexMlsService
                        .saveSearch(savedSearchRequest)) {
                    @Override
                    protected void doHandleResult(SparkResponse<SavedSearch> result) {
                        List<SavedSearch> savedSearches = result.getResponseData()
                                .getResults();
                        // Exactly one saved search is expected; its id is stored in searchId
                        // before continuing so that a later retry does not create it again.
                        if (savedSearches.size() == 1) {
                            SavedSearch savedSearch = savedSearches.get(0);
                            searchId = savedSearch.getId();
                            onSearchCreated(searchId);
                        } else {
                            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_SAVED_SEARCH_ERROR);
                        }
                    }
                });
            }
        }
    }

    // the 1st step taken upon a search creation.
    private void onSearchCreated(String savedSearchId) {
        // Both steps run at once; the subscription reports the news feed task and the shared link
        // leads to the notification task.
        subscribeNewsFeed(savedSearchId);
        createSearchSharedLink(SharedLink.Type.Direct, savedSearchId, null);
    }

    /**
     * Links the saved search to the contact on the server; the result is not reported to the
     * TaskManager.
     */
    private void provideSearch(String savedSearchId) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>
                (flexMlsService.associateSavedSearchWithContact(contactId, savedSearchId)) {
            @Override
            protected void doHandleResult(SparkResponse<SavedSearch> result) {
                List<SavedSearch> providedSearches = result.getResponseData()
                        .getResults();
                if (providedSearches.size() > 0) {
                    SavedSearch providedSearch = providedSearches.get(0);
                }
            }
        });
    }

    private void subscribeNewsFeed(String savedSearchId) {
        // With the switch on, the contact is subscribed to a news feed for the search, named after
        // the search and notified by push and email with the default events.
        if (subscribeSwitch.isChecked()) {
            NewsFeed newsFeed = new NewsFeed();
            newsFeed.setName(searchName);
            newsFeed.setActive(true);
            newsFeed.setUseDefaultEvents(true);
            Set<String> notificationMethods = new HashSet<>();
            notificationMethods.add("Push");
            notificationMethods.add("Email");
            newsFeed.setNotificationMethods(notificationMethods);
            Subscription subscription = new Subscription();
            // The subscription points at the saved search by its id.
            subscription.setId(savedSearchId);
            newsFeed.setSubscription(subscription);
            FlexMlsApplication.getInstance().getDataManager().getUserSession
                    ().subscribeNewsFeedForContact(contactId, newsFeed, new RetrofitCompletionCallback<NewsFeed>() {
                @Override
                public void success(NewsFeed newsFeed) {
                    taskManager.success(TASK_NEWS_FEED_SUBSCRIPTION);
                }

                @Override
                public void failure(Throwable t) {
                    taskManager.failure(TASK_NEWS_FEED_SUBSCRIPTION);
                }
            });
        } else {
            // With the switch off, the search is only given to the contact, and the news feed task
            // is marked done without waiting for that call.
            provideSearch(savedSearchId);
            taskManager.success(TASK_NEWS_FEED_SUBSCRIPTION);
        }
    }

    // emails the contact once a shared link has been created
    private void sendNotification(String sharedLinkId) {
        // Builds the email from the agent's account id, the contact, the new link id and the
        // trimmed message, then reports the notification task from the result.
        AccountInfo accountInfo = FlexMlsApplication.getInstance().getDataManager().getUserSession().getAccountInfo();
        EmailEndPointRequest emailEndPointRequest = new EmailEndPointRequest(
                accountInfo.getId(), contactId, sharedLinkId, UiUtil.trim(messageEditText));
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                flexMlsService.sendMail(emailEndPointRequest.getParameterMap())) {
            @Override
            protected void doHandleResult(SparkResponse result) {
                taskManager.success(TASK_EMAIL_NOTIFICATION);
            }

            @Override
            protected void callFailed(Throwable t) {
                // Only network failures are reported as task failure here; any other error is left
                // to the default handling in BaseCallback.
                taskManager.failure(TASK_EMAIL_NOTIFICATION);
            }
        });
    }

    // hands the created shared link to the chosen app
    private void sendMessage(ResolveInfo shareApp, SharedLink sharedLink) {
        // Defaults to an empty subject and the bare link as the text; NEW_SEARCH never reaches
        // this method because its other-app option is hidden.
        String subject = "";
        String text = sharedLink.getSharedUri();

        switch (target) {
            case LISTING:
                Message message = Message.buildMessage(sharedLink.getSharedUri(), listing);
                subject = message.getSubject();
                text = message.getText();
                break;
            case SAVED_SEARCH:
                subject = searchName;
                break;
            case COLLECTION:
                // The cart name comes from the cache filled by createCollectionSharedLink; without
                // it the generic listings string is used.
                ListingCart cart = cartCache.get(viewResultsHelper.getCartId());
                subject = cart != null ? cart.getName() : getString(R.string.listings);
                break;
            case SELECTED_CART:
                subject = getString(R.string.listings);
                break;
        }

        IntentHelper.share(subject, text, shareApp, getActivity());
    }

    // called once another app to share with has been chosen
    private void onGetShareApp(ResolveInfo shareApp) {
        String packageName = "";

        if (shareApp.activityInfo != null) {
            packageName = shareApp.activityInfo.packageName;
            FlurryUtil.logEvent(FlurryEvent.APP_SHARE, String.format(
                    "Shared package name %s", packageName));
        }

        // For example, a package name of com.google.android.gm contains GMAIL and gets a Direct
        // link, while a choice with no activity info keeps the empty name and stays Indirect.
        SharedLink.Type type = SharedLink.Type.Indirect;
        if (packageName.contains(EMAIL) || packageName.contains(GMAIL) || packageName.contains
                (MESSAGING) || packageName.contains(MMS)) {
            type = SharedLink.Type.Direct;
        }

        // Each target builds its link the same way as the in-dialog share, but passes shareApp so
        // executeSharedCallback sends the result to the app rather than emailing it.
        switch (target) {
            case LISTING:
                createListingSharedLink(type, listing.getId(), shareApp);
                break;
            case SAVED_SEARCH:
                createSearchSharedLink(type, viewResultsHelper.getSavedSearchId(), shareApp);
                break;
            case COLLECTION:
                createCollectionSharedLink(type, shareApp);
                break;
            case SELECTED_CART:
                createListingsSharedLink(type, listingIds, shareApp);
                break;
        }
    }

    /**
     * Wraps a single listing id in a list so a listing share uses the same request as a
     * multi-listing share.
     */
    private void createListingSharedLink(SharedLink.Type type, String listingId, ResolveInfo shareApp) {
        List<String> listingIds = new ArrayList<>(1);
        listingIds.add(listingId);

        createListingsSharedLink(type, listingIds, shareApp);
    }

    private void createCollectionSharedLink(final SharedLink.Type type, final ResolveInfo shareApp) {
        // Uses the stored ids only when the cart is already cached; otherwise the cart is fetched,
        // cached by its id and its own listing ids are shared.
        if ((listingIds != null) && cartCache.containsKey(viewResultsHelper.getCartId())) {
            createListingsSharedLink(type, listingIds, shareApp);
        } else {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(FlexMlsServiceFactory
                    .instance().getEmissaryApiService().getCart(viewResultsHelper.getCartId())) {
                @Override
                protected void doHandleResult(SparkResponse<ListingCart> result) {
                    ListingCart cart = result.getResponseData().getResults().get(0);
                    List<String> listingIds = cart.getListingIds();

                    cartCache.put(cart.getId(), cart);
                    createListingsSharedLink(type, listingIds, shareApp);
                }
            });
        }
    }

    /**
     * Builds the listings request and leaves the call and result handling to
     * executeSharedCallback.
     */
    private void createListingsSharedLink(SharedLink.Type type, List<String> listingIds, ResolveInfo shareApp) {
        SharedLink.ListingsSharedLinkRequest request = new SharedLink.ListingsSharedLinkRequest(
                type, listingIds);

        executeSharedCallback(flexMlsService.createListingsSharedLink(request.getSparkRequest()), shareApp);
    }

    private void createSearchSharedLink(SharedLink.Type type, String savedSearchId, ResolveInfo shareApp) {
        SharedLink.SearchSharedLinkRequest request = new SharedLink.SearchSharedLinkRequest(
                type, savedSearchId);

        executeSharedCallback(flexMlsService.createSearchSharedLink(request.getSparkRequest()), shareApp);
    }

    /**
     * Runs a link-creation call and sends the link on by whether an app was chosen: with no app
     * the contact gets an email, and with an app it gets a share intent.
     */
    private void executeSharedCallback(Call<SparkResponse<SharedLink>> call, final ResolveInfo shareApp) {
        if (shareApp == null) {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SharedLink>>(call) {
                @Override
                protected void doHandleResult(SparkResponse<SharedLink> result) {
                    List<SharedLink> sharedLinks = result.getResponseData()
                            .getResults();
                    // Exactly one link is expected; with any other count the anomaly is logged, no
                    // email is sent and the notification task gets no result.
                    if (sharedLinks.size() == 1) {
                        SharedLink sharedLink = sharedLinks.get(0);
                        sendNotification(sharedLink.getId());
                    } else {
                        FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_SHARED_LINK_ERROR);
                    }
                }
            });
        } else {
            // The app path does not use the TaskManager, so the dialog stays open after the link
            // is handed to the other app.
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SharedLink>>(call) {
                @Override
                protected void doHandleResult(SparkResponse<SharedLink> result) {
                    List<SharedLink> sharedLinks = result.getResponseData()
                            .getResults();
                    if (sharedLinks.size() == 1) {
                        SharedLink sharedLink = sharedLinks.get(0);
                        sendMessage(shareApp, sharedLink);
                    } else {
                        FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_SHARED_LINK_ERROR);
                    }
                }
            });
        }
    }
}
