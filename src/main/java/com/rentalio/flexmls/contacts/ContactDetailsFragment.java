/*
 * Shows one contact's details in a full-screen dialog. The id comes from the arguments on resume,
 * or from saved state after recreation. fetchData loads the contact with extra portal and vow
 * fields, and onContactInfoLoaded then fills the header, toolbar, phone, email and address
 * sections. For a vow-enabled contact it also adds four tappable rows, each fetching its own count
 * asynchronously. A tap first loads the contact's listing carts into the shared ContactCartHelper
 * and then opens the matching dialog. The toolbar, row handlers and edit handler read contactInfo
 * and rely on fetchData having set it; event bus handlers refresh after an edit and dismiss after
 * this contact is deleted.
 */
package com.rentalio.flexmls.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.NewsFeedEvent;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.collections.ContactCollectionsFragment;
import com.rentalio.flexmls.events.ContactDeletedEvent;
import com.rentalio.flexmls.events.ContactEditedEvent;
import com.rentalio.flexmls.listingactions.ContactCartHelper;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.messages.MessagesFragment;
import com.rentalio.flexmls.newsfeed.NewsFeedDialogFragment;
import com.rentalio.flexmls.search.MySearchesFragment;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presents more specific details about a particular Contact, along with navigation bars to drill
 * further into the system
 */
public class ContactDetailsFragment extends BaseDialog {

    /**
     * Tag passed to ProgressBarDialog so the display and hide calls in showProgress find the same
     * dialog through the fragment manager.
     */
    private static final String PROGRESS_TAG = "contact_details_fragment_progress_bar";

    /**
     * Hidden in onCreateView and shown only once contact data has been applied in
     * onContactInfoLoaded.
     */
    private ViewGroup headerGroup;
    private TextView initialsTextView;
    private TextView nameTextView;
    /**
     * Holds the count rows; hidden with the header until the contact loads.
     */
    private ViewGroup detailsGroup;

    private View rootView;
    private Toolbar toolbar;
    /**
     * Null until the fetch result arrives; onResume uses null to decide whether to fetch, and
     * fetchData skips the request once it is set.
     */
    private ContactInfo contactInfo;
    /**
     * Set from the "contact_id" argument in onResume or from saved state in onCreateView, and
     * written back in onSaveInstanceState.
     */
    private String contactId;

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactDetailsFragment.class);
    /**
     * Type label passed to UiUtil for the primary phone and primary email entries.
     */
    private static final String TYPE_PRIMARY = "Primary";
    private static final String PHONE_TYPE_MOBILE = "Mobile";

    /**
     * Rows added by onContactInfoLoaded whose counts are requested after they are attached;
     * emptied in onCreateView.
     */
    private List<ContactDetailItem> contactDetailItems = new ArrayList<>();

    /**
     * Selects which dialog handleContactDetailItem opens for a tapped row.
     */
    enum TYPE {
        INBOX,
        COLLECTIONS,
        SEARCHES,
        MESSAGES
    }

    /**
     * Contract for one count row: createView builds and returns the row view, fetchCount later
     * fills in its number, and getType routes a tap.
     */
    private interface ContactDetailItem {
        String getTitle();

        TYPE getType();

        View createView(LayoutInflater inflater);

        void fetchCount();

        int getImage();
    }

    /**
     * Stores the id under "contact_id", the same key onResume reads from the arguments and
     * onCreateView reads from saved state.
     */
    public static ContactDetailsFragment newInstance(String contactId) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style with the app theme, so the dialog uses the layout's own toolbar instead
        // of a dialog title.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Flexmls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // If this has been killed, restore the contactId from saved instance state and go fetch the data
        if (savedInstanceState != null) {
            contactId = savedInstanceState.getString("contact_id");
            fetchData();
        }

        // Not attached to the container here; the dialog framework attaches the returned view.
        rootView = inflater.inflate(R.layout.contact_details_fragment, container, false);
        headerGroup = (ViewGroup) rootView.findViewById(R.id.header_layout);
        // Header stays hidden until onContactInfoLoaded makes it visible, so no empty name or
        // initials show while loading.
        headerGroup.setVisibility(View.GONE);
        initialsTextView = (TextView) headerGroup.findViewById(R.id.profile_text_view);
        nameTextView = (TextView) headerGroup.findViewById(R.id.name_text_view);
        detailsGroup = (ViewGroup) rootView.findViewById(R.id.details_layout);

        // clear out the old contact detail items
        contactDetailItems.clear();
        detailsGroup.removeAllViews();
        detailsGroup.setVisibility(View.GONE);
        // The spinner stays up until onContactInfoLoaded finishes or the fetch fails and
        // callFailed hides it.
        showProgress(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id so a recreated fragment can fetch the contact again in onCreateView.
        outState.putString("contact_id", contactId);
    }

    /**
     * Updates the current contactInfo class with new data and refreshes the detailsGroup ViewGroup
     *
     * @param event The originating contactEditedEvent object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactEditedEvent event) {
        // update the contactInfo variable with the new values
        contactInfo.setGivenName(event.getGivenName());
        contactInfo.setDisplayName(event.getDisplayName());
        contactInfo.setPrimaryEmail(event.getEmailAddress());
        contactInfo.setFamilyName(event.getFamilyName());
        contactInfo.setPrimaryPhoneNumber(event.getPhoneNumber());
        contactInfo.setVowExists(event.isVowExists());
        contactInfo.setVowEnabled(event.isVowEnabled());

        // clear the old view from the ViewGroup and inflate the view with the new values
        detailsGroup.removeAllViewsInLayout();
        // Rebuilds the toolbar title, header, vow rows and contact sections from the edited
        // values. The handler needs contactInfo to be loaded before an edit event arrives.
        onContactInfoLoaded(contactInfo);

        // apply changes to the viewable rootView
        rootView.invalidate();
    }

    /**
     * Handles device state changes after a contact is deleted via the EditContactFragment dialog.
     * Dismisses this Fragment and returns to the ContactsListFragment screen
     *
     * @param event The originating contactDeletedEvent object
     */
    @Subscribe
    public void onEvent(ContactDeletedEvent event) {
        // Logs both ids, since every subscribed instance of this fragment receives the event.
        Log.w(LOG_TAG, "onEvent: contactDeletedEvent recieved " + contactId + " == " + event.getContactId());

        // check values to prevent invisible fragments from responding to this event
        if (contactId.equals(event.getContactId())) {
            dismiss();
            Log.w(LOG_TAG, "onEvent: dismissing ContactDetailsFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only while no contact is held, so returning to this screen after a load does not
        // repeat the request.
        if (contactInfo == null) {
            contactId = getArguments().getString("contact_id");
            fetchData();
        }
    }

    /**
     * Appends the row to detailsGroup and wires its tap to itemSelected. It returns the same item
     * so the caller can keep it in contactDetailItems.
     */
    private ContactDetailItem attachPortalDetailItem(LayoutInflater inflater, final ContactDetailItem detailItem) {
        ViewGroup vg = detailsGroup;
        View v = detailItem.createView(inflater);

        vg.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemSelected(detailItem);
            }
        });

        return detailItem;
    }

    /**
     * A tap runs in two steps: request up to 25 of the contact's listing carts, hand them to the
     * shared cart helper, and only then open the row's dialog. On failure a dialog titled with the
     * row's name asks the user to retry.
     */
    private void itemSelected(final ContactDetailItem detailItem) {
        Map<String, String> opts = new HashMap<>(1);
        opts.put("_limit", String.valueOf(25));

        // fetch all CartItems and introduce them to the ContactCartHelperFactory before proceeding
        FlexMlsApplication.getInstance().getDataManager().getUserSession().retrieveListingCartsForContact(opts, contactId, new RetrofitCompletionCallback<List<ListingCart>>() {
            @Override
            public void success(List<ListingCart> listingCarts) {
                Activity activity = ContactDetailsFragment.this.getActivity();

                if (activity == null || activity.isFinishing()) {
                }

                // give the helper all of the shopping cart items
                ContactCartHelper helper = ContactCartHelperFactory.getInstance().getHelper();
                // The helper gets the loaded contact's id together with the carts, so later
                // listing actions work against this contact.
                helper.setContactId(contactInfo.getId());
                helper.setListingCarts(listingCarts);

                // handleContactDetailItem checks again that the activity is alive before showing
                // anything.
                handleContactDetailItem(detailItem);
            }

            @Override
            public void failure(Throwable e) {
                Log.w(LOG_TAG, "retrieveListingCartsForContact failed", e);
                // No dialog is shown when the activity is gone, because the fragment manager is
                // unusable then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                GenericDialog.newInstance(detailItem.getTitle(), "Unable to load. Please try again.").show(getFragmentManager());
            }
        });
    }

    /**
     * Checks whether the calling activity has already been closed and handles the supplied ContactDetailItem object
     * by launching the appropriate Fragment
     *
     * @param detailItem The ContactDetailItem in question
     */
    private void handleContactDetailItem(ContactDetailItem detailItem) {
        // Logs a dead-activity event and stops when the screen has closed while the cart request
        // was running.
        if (getActivity() == null || getActivity().isFinishing()) {
            FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "ContactDetailsFragment.handleContactDetailItem(ContactDetailItem)");
            return;
        }

        // Each type opens its own dialog, with a title made from a string resource formatted with
        // the contact's display name.
        switch (detailItem.getType()) {
            case INBOX:
                NewsFeedDialogFragment.newInstance(contactInfo.getId(), String.format(getString(R.string.contact_news_feed), contactInfo.getDisplayName())).show(getFragmentManager());
                break;

            case COLLECTIONS:
                ContactCollectionsFragment.newInstance(contactInfo.getId(), String.format(getString(R.string.contact_collections), contactInfo.getDisplayName())).show(getFragmentManager());
                break;

            case SEARCHES:
                // Passes "contact" and the contact id so the searches screen lists this contact's
                // saved searches.
                MySearchesFragment.newInstance(String.format(getString(R.string.contact_saved_search), contactInfo.getDisplayName()), "contact", contactInfo.getId()).show(getFragmentManager());
                break;

            case MESSAGES:
                // Messages is opened with contactId from the arguments, not with contactInfo's id.
                MessagesFragment.newInstance(contactId, contactInfo.getDisplayName()).show(getFragmentManager());
                break;

            default:
                // Reached only for a type without a case; all four current TYPE values have one.
                GenericDialog.newInstance(detailItem.getTitle(), "Not implemented").show(getFragmentManager());
        }
    }

    /**
     * Grabs the individual contact's data from the API and fills the ContactInfo object, unless it is
     * already loaded
     */
    private void fetchData() {
        // Needs an id and no loaded contact; otherwise the call does nothing.
        if ((contactId != null) && (contactInfo == null)) {

            Map opts= new HashMap<>(1);
            // Builds "Portal,VowActive,VowEnabled", so the response carries the vow flag that
            // onContactInfoLoaded checks.
            opts.put("_expand", String.format("%s,%s,%s", "Portal", "VowActive", "VowEnabled"));

            CallExecutor.getInstance().executeCall(
                    new BaseCallback<SparkResponse<ContactInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getContact(contactId, opts)) {
                        @Override
                        protected void doHandleResult(SparkResponse<ContactInfo> contactInfoSparkResponse) {
                            // A result that arrives after the fragment has detached is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // Takes the first result as the contact; the response is expected to
                            // hold at least one.
                            contactInfo = contactInfoSparkResponse.getResponseData().getResults().get(0);
                            onContactInfoLoaded(contactInfo);
                        }

                        @Override
                        protected void callFailed(Throwable t) {
                            // On failure only the spinner goes away; the header and details stay
                            // hidden.
                            showProgress(false);
                        }
                    }
            );
        }
    }

    /**
     * A callback of sorts, triggered once the ContactInfo object has been filled and used to dynamically create the
     * screen's totality of Views using the provided stored resource files
     *
     * @param barContact The loaded ContactInfo object
     */
    private void onContactInfoLoaded(final ContactInfo barContact) {
        // Sets the toolbar title on every load; the listeners are installed only on the first
        // call.
        initToolbar(rootView);

        initialsTextView.setText(GeneralUtil.getInitials(barContact.getGivenName(), barContact.getFamilyName(), barContact.getDisplayName()));
        nameTextView.setText(barContact.getDisplayName());
        headerGroup.setVisibility(View.VISIBLE);
        detailsGroup.setVisibility(View.VISIBLE);

        // Count rows exist only for vow-enabled contacts. Otherwise detailsGroup is shown without
        // rows.
        if (barContact.isVowEnabled()) {
            // Clears old rows first, so a refresh after an edit does not show duplicate rows.
            detailsGroup.removeAllViews();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            contactDetailItems.add(attachPortalDetailItem(inflater, new InboxContactDetailItem()));
            contactDetailItems.add(attachPortalDetailItem(inflater, new CollectionsContactDetailItem()));
            contactDetailItems.add(attachPortalDetailItem(inflater, new SearchesContactDetailItem()));
            contactDetailItems.add(attachPortalDetailItem(inflater, new MessagesContactDetailItem()));
            // Each request updates its own row when it completes; until then the row shows its
            // spinner.
            for (ContactDetailItem detailItem : contactDetailItems) {
                detailItem.fetchCount();
            }
        }

        // Each section has a wrapper, hidden when empty, and a content group that the init methods
        // refill.
        final LinearLayout phoneSection = (LinearLayout) rootView.findViewById(R.id.phone_layout);
        ViewGroup phoneGroup = (ViewGroup) rootView.findViewById(R.id.phone_layout_content);
        final LinearLayout emailSection = (LinearLayout) rootView.findViewById(R.id.email_layout);
        ViewGroup emailGroup = (ViewGroup) rootView.findViewById(R.id.email_layout_content);
        final LinearLayout addressSection = (LinearLayout) rootView.findViewById(R.id.address_layout);
        ViewGroup addressGroup = (ViewGroup) rootView.findViewById(R.id.address_layout_content);

        initPhoneViews(phoneSection, phoneGroup, barContact);
        initEmailViews(emailSection, emailGroup, barContact);
        initAddressViews(addressSection, addressGroup, barContact);

        // Hides the spinner shown in onCreateView once every section has been filled.
        showProgress(false);
    }

    /**
     * Shows or hides the progress indicator (IndeterminateProgressBar)
     *
     * @param show A boolean denoting whether to show or hide the progress bar
     */
    private void showProgress(boolean show) {
        // Both branches go through the fragment manager using PROGRESS_TAG, so hide removes the
        // dialog display added.
        if (show) {
            ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
        }
    }

    /**
     * Called when a new ContactInfoRecord has been refreshed and applied to this fragment
     */
    private void initPhoneViews(LinearLayout section, ViewGroup grpOptions, ContactInfo ci) {
        // Cleared first so a reload replaces entries instead of adding to them. Primary comes
        // before mobile, and a null or empty number is skipped. For example, an empty primary and
        // a set mobile give one row and a visible section; both empty hide the section.
        grpOptions.removeAllViews();
        if (ci.getPrimaryPhoneNumber() != null && ci.getPrimaryPhoneNumber().length() > 0) {
            grpOptions.addView(UiUtil.createPhoneView(getActivity(), TYPE_PRIMARY, ci.getPrimaryPhoneNumber()));
        }
        if (ci.getMobilePhoneNumber() != null && ci.getMobilePhoneNumber().length() > 0) {
            grpOptions.addView(UiUtil.createPhoneView(getActivity(), PHONE_TYPE_MOBILE, ci.getMobilePhoneNumber()));
        }
        if (grpOptions.getChildCount() == 0) {
            section.setVisibility(View.GONE);
        } else {
            section.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as the phone section, but only the primary email is shown.
     */
    private void initEmailViews(LinearLayout section, ViewGroup grpOptions, ContactInfo ci) {
        grpOptions.removeAllViews();
        if (ci.getPrimaryEmail() != null && ci.getPrimaryEmail().length() > 0) {
            grpOptions.addView(UiUtil.createEmailView(getActivity(), TYPE_PRIMARY, ci.getPrimaryEmail()));
        }
        if (grpOptions.getChildCount() == 0) {
            section.setVisibility(View.GONE);
        } else {
            section.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a Home row and then a Work row, each only when its street address is non-null;
     * locality, region and postal code are not checked.
     */
    private void initAddressViews(LinearLayout section, ViewGroup grpOptions, ContactInfo ci) {
        grpOptions.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        if(ci != null && ci.getHomeStreetAddress() != null) {
            // The section is passed only for layout parameters; the view is added to grpOptions
            // later.
            View itemView = inflater.inflate(R.layout.contact_line_item_layout, section, false);
            TextView textViewType = (TextView) itemView.findViewById(R.id.type_text_view);
            TextView textViewDetails = (TextView) itemView.findViewById(R.id.details_text_view);

            textViewType.setText(getActivity().getString(R.string.home));
            textViewDetails.setLines(2);
            textViewDetails.setText(String.format(getActivity().getString(R.string.address_pattern_two_lines), ci.getHomeStreetAddress(), ci.getHomeLocality(), ci.getHomeRegion(), ci.getHomePostalCode()));

            // A street containing a newline switches to the three-line pattern. For example, "12
            // Main St\nApt 4" fills the first two slots with "12 Main St" and "Apt 4".
            if(ci.getHomeStreetAddress() != null && ci.getHomeStreetAddress().contains("\n")){
                String addressPattern = getActivity().getString(R.string.address_pattern_three_lines);
                textViewDetails.setLines(3);
                // The -1 limit keeps trailing empty strings, so "12 Main St\n" still yields two
                // elements, the second "". Any parts after the second newline are not shown.
                String[] splited = ci.getHomeStreetAddress().split("\\n", -1);
                textViewDetails.setText(String.format(addressPattern, splited[0], splited[1], ci.getHomeLocality(), ci.getHomeRegion(),ci.getHomePostalCode()));
            }
            grpOptions.addView(itemView);
        }

        if(ci != null && ci.getWorkStreetAddress() != null){
            View itemView = inflater.inflate(R.layout.contact_line_item_layout, section, false);
            TextView textViewType = (TextView) itemView.findViewById(R.id.type_text_view);
            TextView textViewDetails = (TextView) itemView.findViewById(R.id.details_text_view);

            textViewType.setText(getActivity().getString(R.string.work));
            textViewDetails.setLines(2);
            textViewDetails.setText(String.format(getActivity().getString(R.string.address_pattern_two_lines), ci.getWorkStreetAddress(), ci.getWorkLocality(), ci.getWorkRegion(), ci.getWorkPostalCode()));
            // Same newline handling as the home address, using the work fields.
            if(ci.getWorkStreetAddress() != null && ci.getWorkStreetAddress().contains("\n")){
                String addressPattern = getActivity().getString(R.string.address_pattern_three_lines);
                textViewDetails.setLines(3);
                String[] splited = ci.getWorkStreetAddress().split("\\n", -1);
                textViewDetails.setText(String.format(addressPattern, splited[0], splited[1], ci.getWorkLocality(), ci.getWorkRegion(),ci.getWorkPostalCode()));
            }
            grpOptions.addView(itemView);
        }

        // Visibility uses the same street-address checks that decided which rows were added, so
        // the section shows exactly when it has a row.
        if( ci != null && (ci.getHomeStreetAddress() != null || ci.getWorkStreetAddress() != null)){
            section.setVisibility(View.VISIBLE);
        }else {
            section.setVisibility(View.GONE);
        }

    }

    /**
     * Initializes the toolbar with the current's views data and values
     *
     * @param parentView The enclosing Fragment View
     */
    private void initToolbar(View parentView) {
            // Navigation, menu and listeners are set up once per toolbar, so repeated loads do not
            // inflate the menu twice.
            if (toolbar == null) {
                toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View removeView) {
                        dismiss();
                    }
                });

                toolbar.inflateMenu(R.menu.contact_details_menu);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.edit_contact_item) {
                            // Opens the editor with the current contactInfo; its changes come back
                            // through onEventMainThread and a delete through onEvent.
                            EditContactFragment.newInstance(contactInfo).show(getFragmentManager());
                            return true;
                        }
                        return false;
                    }
                });

            }
            // Runs on every load, so an edited display name replaces the title.
            toolbar.setTitle(contactInfo.getDisplayName());
    }

    /**
     * Builds the shared row layout and keeps its views for countRetrieved, so createView must run
     * before any count arrives. createView is final; subclasses supply only the title, image, type
     * and count request.
     */
    private abstract class BaseContactDetailItem implements ContactDetailItem {
        private ImageView imageView;
        private TextView titleView;
        private TextView countView;
        private ProgressBar progressBar;

        @Override
        public final View createView(LayoutInflater inflater) {
            ViewGroup grpDetailsItem = (ViewGroup) inflater.inflate(R.layout.list_item_with_count, detailsGroup, false);

            imageView = (ImageView)grpDetailsItem.findViewById(R.id.item_icon);
            titleView = (TextView) grpDetailsItem.findViewById(R.id.title);
            TextView fancyRightText = (TextView) grpDetailsItem.findViewById(R.id.fancy_right_text);
            countView = (TextView) grpDetailsItem.findViewById(R.id.right_text);
            progressBar = (ProgressBar) grpDetailsItem.findViewById(R.id.progress_bar);

            titleView.setText(getTitle());
            // The count starts hidden and the spinner visible until countRetrieved is called.
            fancyRightText.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            imageView.setImageResource(this.getImage());

            return grpDetailsItem;
        }

        /**
         * A count of zero or more is shown as text; a negative count, such as the -1 from the
         * messages row, leaves it hidden. The spinner is hidden in both cases.
         */
        protected void countRetrieved(int count) {
            if (count >= 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }

        /**
         * A failed request shows 0 instead of leaving the spinner running.
         */
        protected void handleCountFailure() {
            countRetrieved(0);
        }
    }

    private class InboxContactDetailItem extends BaseContactDetailItem {
        @Override
        public String getTitle() {
            return getString(R.string.newsfeed);
        }

        @Override
        public TYPE getType() {
            return TYPE.INBOX;
        }

        @Override
        public void fetchCount() {
            // The filter requires NotificationSent to equal true; with "_pagination" set to
            // "count", the request asks for a total instead of the items.
            String filter = ApiUtil.operationWithFieldEqualsValue("", "NotificationSent", "true", "", "");
            Map opts = new HashMap<>(2);
            opts.put("_filter", filter);
            opts.put("_pagination", "count");

            CallExecutor.getInstance().executeCall(
                    new BaseCallback<SparkResponse<NewsFeedEvent>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getUnviewedNewsFeedEvents(contactId, opts)) {
                        @Override
                        protected void doHandleResult(SparkResponse<NewsFeedEvent> newsFeedEventSparkResponse) {
                            // The row shows the total row count from the response's pagination
                            // data.
                            countRetrieved(newsFeedEventSparkResponse.getResponseData().getPagination().getTotalRows());
                        }

                        @Override
                        protected void callFailed(Throwable t) {
                            handleCountFailure();
                        }
                    }
            );
        }

        @Override
        public int getImage() { return  R.drawable.icon_more_inbox; }

    }

    private class CollectionsContactDetailItem extends BaseContactDetailItem {
        @Override
        public String getTitle() {
            return getString(R.string.collections);
        }

        @Override
        public TYPE getType() {
            return TYPE.COLLECTIONS;
        }

        @Override
        public void fetchCount() {
            Map opts = new HashMap(1);
            // Asks only for the number of the contact's carts, read below from the pagination
            // total.
            opts.put("_pagination", "count");

            CallExecutor.getInstance().executeCall(
                    new BaseCallback<SparkResponse<ListingCart>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getCartsForContact(contactId, opts)) {
                        @Override
                        protected void doHandleResult(SparkResponse<ListingCart> listingCartSparkResponse) {
                            countRetrieved(listingCartSparkResponse.getResponseData().getPagination().getTotalRows());
                        }

                        @Override
                        protected void callFailed(Throwable t) {
                            handleCountFailure();
                        }
                    }
            );
        }

        @Override
        public int getImage() { return  R.drawable.icon_more_collections; }
    }

    private class SearchesContactDetailItem extends BaseContactDetailItem {
        @Override
        public String getTitle() {
            return getString(R.string.searches);
        }

        @Override
        public TYPE getType() {
            return TYPE.SEARCHES;
        }

        @Override
        public void fetchCount() {
            Map opts = new HashMap(1);
            // Counts the contact's saved searches, with "Provided" expanded, as a pagination
            // total.
            opts.put("_expand", "Provided");
            opts.put("_pagination", "count");

            CallExecutor.getInstance().executeCall(
                    new BaseCallback<SparkResponse<SavedSearch>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSavedSearchesForContact(contactId, opts)) {
                        @Override
                        protected void doHandleResult(SparkResponse<SavedSearch> savedSearchSparkResponse) {
                            countRetrieved(savedSearchSparkResponse.getResponseData().getPagination().getTotalRows());
                        }

                        @Override
                        protected void callFailed(Throwable t) {
                            handleCountFailure();
                        }
                    }
            );
        }

        @Override
        public int getImage() { return  R.drawable.icon_more_searches; }
    }

    private class MessagesContactDetailItem extends BaseContactDetailItem {
        @Override
        public String getTitle() {
            return getString(R.string.messages);
        }

        @Override
        public TYPE getType() {
            return TYPE.MESSAGES;
        }

        @Override
        public void fetchCount() {
            // a negative count only hides the progress bar
            countRetrieved(-1);
        }

        @Override
        public int getImage() { return  R.drawable.icon_more_messages; }
    }
}
