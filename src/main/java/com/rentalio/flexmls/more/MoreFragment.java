package com.rentalio.flexmls.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.common.MemberContactDetailsFragment;
import com.rentalio.flexmls.contacts.MembersFragment;
import com.rentalio.flexmls.filter.AccountFilterBuilder;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.messages.MessagesFragment;
import com.rentalio.flexmls.messages.UnreadMessagesCountFetcher;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.HeaderItem;
import com.rentalio.flexmls.util.Item;
import com.rentalio.flexmls.util.ListItem;
import com.rentalio.flexmls.ui.ListItemWithCount;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * "More" screen that adds messages, members, my listings and feedback rows. A change-user row is
 * added only when pseudo login is allowed.
 */
public class MoreFragment extends BaseMoreFragment {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MoreFragment.class);
    private static final String EMAIL_ADDR = "feedback@vendor.example";
    /**
     * The version in the subject is a literal, separate from the one in the version row.
     */
    private static final String EMAIL_SUBJECT = String.format("Flexmls for Android Feedback %s", "2.5.37 (301)");
    private static final String EMAIL_BODY = "Please let us know your feedback or report a bug with the Flexmls App.";

    private EventReceiver eventReceiver;
    private ListItemWithCount messageItemWithCount;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again through show/hide does not call onResume, so the unread count
        // is refreshed here too.
        if (!hidden) {
            (new UnreadMessagesCountFetcher(getActivity())).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventReceiver = new EventReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        (new UnreadMessagesCountFetcher(getActivity())).start();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                eventReceiver, new IntentFilter("UNREAD_MESSAGES_COUNT")
        );
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume, so the receiver is never registered twice.
        // It also stops a paused screen from receiving count updates.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void addFlavorItems(List<Item> items) {
        items.add(new HeaderItem(" "));
        // The row is kept in a field so the receiver can update its count later.
        messageItemWithCount = new MessageItem(getString(R.string.messages), R.drawable.icon_more_messages, true);
        items.add(messageItemWithCount);
        items.add(new ListItem(getString(R.string.members), R.drawable.icon_more_people));
        items.add(new ListItem(getString(R.string.my_listings), R.drawable.icon_more_listings));
        items.add(new HeaderItem(" "));
        // Any rows the base hook adds land here, after the second spacer and before feedback.
        super.addFlavorItems(items);
        items.add(new ListItem(getString(R.string.sendUsFeedback), R.drawable.icon_more_feedback));
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        SystemInfo systemInfo = dataManager.getSystemInfo();
        // The change-user row appears only when the system allows pseudo login.
        if (systemInfo.canPseudo()) {
            items.add(new ListItem(getString(R.string.change_user), R.drawable.icon_more_change_user));
        }
    }

    @Override
    protected void onUserItemClick(String userId) {
        MemberContactDetailsFragment.newInstance(null, userId)
                .show(getFragmentManager());
    }

    @Override
    protected void onItemClick(String itemString) {
        if (itemString.equals(getString(R.string.members))) {
            FlurryUtil.logEvent(FlurryEvent.NAV_MEMBERS);
            showMembers();
        } else if (itemString.equals(getString(R.string.my_listings))) {
            FlurryUtil.logEvent(FlurryEvent.NAV_MY_LISTINGS);
            showMyListings();
        } else if (itemString.equals(getString(R.string.sendUsFeedback))) {
            FlurryUtil.logEvent(FlurryEvent.FEEDBACK_EMAIL);
            IntentHelper.composeEmailWithBody(getActivity(), new String[]{EMAIL_ADDR}, EMAIL_SUBJECT, EMAIL_BODY);
        } else if (itemString.equalsIgnoreCase(getString(R.string.change_user))) {
            ChangeUserFragment.newInstance().show(getFragmentManager());
        } else if (itemString.equals(getString(R.string.messages))) {
            FlurryUtil.logEvent(FlurryEvent.NAV_MESSAGES);
            showMessages();
        }
    }

    private void showMembers() {
        new MembersFragment().show(getFragmentManager());
    }

    private void showMyListings() {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        AccountInfo accountInfo = dataManager.getUserSession().getAccountInfo();
        AccountFilterBuilder afb = new AccountFilterBuilder(accountInfo, dataManager.getSystemSearchInfo());
        ViewResultsHelper helper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.MY_LISTINGS);
        // The MY_LISTINGS helper is shared, so it is reset before use to keep earlier filter state
        // out. Empty status and type lists mean nothing is selected, so only the account filter
        // string defines the results.
        helper.reset();
        helper.setFilterTitle(getString(R.string.my_listings));
        helper.setSelectedPropertyStatuses(new ArrayList<>());
        helper.setSelectedPropertyTypes(new LinkedList<>());
        helper.setSimpleFilterString(afb.build());
        helper.setFilterOrigin(SearchFilterOrigin.DO_NOT_CARE);
        ResultsFragment.createInstance(ResultsOrigin.MY_LISTINGS).show(getFragmentManager());
    }

    private void showMessages() {
        MessagesFragment.newInstance(null, null).show(getFragmentManager());
    }

    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("UNREAD_MESSAGES_COUNT".equals(intent.getAction())) {
                // The count is read from an extra whose key is the same string as the action.
                int count = intent.getExtras().getInt("UNREAD_MESSAGES_COUNT");
                Log.d(LOG_TAG, "ACTION_UNREAD_MESSAGES_COUNT received: " + count);
                messageItemWithCount.countRetrieved(count);
                // Updating the row alone does not redraw the list, so the adapter must be
                // notified.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class MessageItem extends ListItemWithCount {

        public MessageItem(String title, int iconResource, boolean hasCount) {
            super(title, iconResource, hasCount);
        }
    }
}
