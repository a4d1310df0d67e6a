/*
 * Contacts tab screen: builds a ContactSupport list, opens EditContactFragment for new contacts
 * and keeps the list current through EventBus events for edits, deletions and tab changes. It is
 * subscribed to the bus only between onStart and onStop. As an ApiErrorHandler it receives API
 * failures that ContactSupport raises while another tab is showing, records them in
 * suppressedError, and refreshes once the Contacts tab becomes current again. Both suppressedError
 * and the search string survive recreation through the saved instance state.
 */
package com.rentalio.flexmls.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.events.ApiErrorHandler;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.events.ContactDeletedEvent;
import com.rentalio.flexmls.events.ContactEditedEvent;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Show a list of contacts.
 * <ul>
 * <li> Query part</li>
 * <li> View part: simple listView</li>
 * <li> Creates the ListView Adapter (RowAdapter)</li>
 * <li> Provide navigation to Contact Details (ContactDetailFrag)</li>
 * </ul>
 */
public class ContactsFragment extends Fragment implements FragmentResultListener, ApiErrorHandler {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactsFragment.class);

    private static final String CONTACT_SEARCH_KEY = "CONTACT_SEARCH_KEY";
    private ContactSupport contactSupport;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set by onApiError, cleared when the retry is made, and saved and restored so a pending retry
     * outlives recreation.
     */
    private boolean suppressedError;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // contactSupport is null until onCreateView, so an empty search is saved in that case.
        outState.putString(CONTACT_SEARCH_KEY, contactSupport == null ? "" : contactSupport.getCurrentSearchString());
        outState.putBoolean("contacts_suppressed_error", suppressedError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored here, before the view exists, so a tab change can trigger the pending
            // retry.
            suppressedError = savedInstanceState.getBoolean("contacts_suppressed_error");
        }
        setHasOptionsMenu(true);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Unregistering in onStop stops events from reaching the list while the fragment is not
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread because refresh touches the list views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactEditedEvent e) {
        contactSupport.refresh();
    }


    /**
     * Uses the default POSTING mode, so it runs on the poster's thread; the id is recorded before
     * refresh so the refetched pages strip it even if the server still returns it.
     */
    @Subscribe
    public void onContactDeletedEvent(ContactDeletedEvent e) {
        Log.w(LOG_TAG, "onEvent: received ContactDeletedEvent");
        contactSupport.contactDeleted(e.getContactId());
        contactSupport.refresh();
    }

    @Subscribe
    public void onEvent(BusEvent e) {
        // All three must hold; clearing the flag first gives one retry per suppressed error.
        if (e == BusEvent.TAB_CHANGE && NavUtil.isCurrentTab(TabHolder.CONTACTS) && suppressedError) {
            suppressedError = false;
            contactSupport.refresh();
        }
    }

    /**
     * android lifecycle method
     */
    @Override
    public View onCreateView( LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        View view = inflater.inflate( R.layout.contacts,
                container,
                false );

        contactSupport = new ContactSupport( this, new ContactRowAdapter(getActivity()) );
        ViewGroup contactsLayout = (ViewGroup) view.findViewById( R.id.contacts_layout );
        contactsLayout.addView(contactSupport.createView(inflater, contactsLayout));

        if (savedInstanceState != null) {
            contactSupport.setCurrentSearchString(savedInstanceState.getString(CONTACT_SEARCH_KEY));
        }

        // Set up swipe-to-refresh listener
        swipeLayout = (SwipeRefreshLayout) contactsLayout.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
                contactSupport.refresh();
            }
        });

        // Unlike the chooser dialog, shown is called once when the view is built rather than on
        // every resume.
        contactSupport.shown();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items other fragments added before the contacts menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.contacts_menu, menu);
        menu.findItem(R.id.new_contact_item).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.new_contact_item:
                // The request code is passed as the ordinal, which ContactSupport turns back into
                // a RequestCode through RequestCode.values().
                EditContactFragment.newInstance(null).setTargetFragAndShow(this, FragmentResultListener.RequestCode.NEW_CONTACT.ordinal());
                return true;
            case R.id.refresh_item:
                contactSupport.refresh();
                return true;
            default:
                // Unhandled items go to the default Fragment handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
        switch( requestCode )
        {
            case NEW_CONTACT:
                // Same handling as the chooser: the new contact's display name becomes the search
                // so the refreshed list shows it; without extras nothing changes.
                Bundle extras = data.getExtras();
                if ( extras != null ) {
                    extras.getString("contact_id");
                    String displayName = extras.getString("DisplayName");

                    contactSupport.setCurrentSearchString( displayName );
                    contactSupport.refresh();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError() {
        // Only records the failure; the refresh happens in onEvent once the Contacts tab is
        // current.
        suppressedError = true;
    }


}
