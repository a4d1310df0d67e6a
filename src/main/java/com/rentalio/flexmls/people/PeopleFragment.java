/*
 * Hosts the People screen: two segmented tabs, contacts and members, each backed by its own
 * PeopleSupport, which owns a search box and a paged list inside that tab's container. Only one
 * container is visible at a time, and showing a tab makes its support load the first page if it
 * has none yet. The chosen tab and both search strings are saved with the instance state and
 * restored when the view is recreated, and the saved tab is then selected again.
 */
package com.rentalio.flexmls.people;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.NavFragment;

public class PeopleFragment extends NavFragment {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(PeopleFragment.class);

    /**
     * Bundle keys for the selected tab and the two search strings; onSaveInstanceState and
     * onCreateView must use the same keys.
     */
    private static final String PEOPLE_TAB_NAME = "PeopleSelectedTab";
    private static final String PEOPLE_CONTACT_SEARCH_NAME = "PeopleContactSearchString";
    private static final String PEOPLE_MEMBER_SEARCH_NAME = "PeopleMemberSearchString";

    enum Tab {
        CONTACTS,
        MEMBERS,
    }

    private ContactSupport contactSupport;
    private MemberSupport memberSupport;

    /**
     * Set only by viewTab; onSaveInstanceState reads it, so state can be saved only after
     * onCreateView has selected a tab.
     */
    private Tab currentTab;

    private TextView tabContacts;
    private TextView tabMembers;

    private ViewGroup contactsTabVG;
    private ViewGroup membersTabVG;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(PEOPLE_TAB_NAME, currentTab.name());
        outState.putString(PEOPLE_CONTACT_SEARCH_NAME, contactSupport.getCurrentSearchString());
        outState.putString(PEOPLE_MEMBER_SEARCH_NAME, memberSupport.getCurrentSearchString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.people, container, false);

        tabContacts = (TextView) v.findViewById(R.id.contacts_segmented_control);
        tabMembers = (TextView) v.findViewById(R.id.members_segmented_control);

        tabContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTab(Tab.CONTACTS);
            }
        });

        tabMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTab(Tab.MEMBERS);
            }
        });

        contactsTabVG = (ViewGroup) v.findViewById(R.id.contact_layout);
        membersTabVG = (ViewGroup) v.findViewById(R.id.member_layout);

        // Also set up the contact support and the member support
        contactSupport = new ContactSupport(this, new ContactRowAdapter(container.getContext(), R.layout.people_list_row));
        memberSupport = new MemberSupport(this, new MemberRowAdapter(container.getContext(), R.layout.people_list_row));

        // createView must run before setCurrentSearchString below, since that method writes into
        // the search box that createView creates.
        contactsTabVG.addView(contactSupport.createView(inflater, contactsTabVG));
        membersTabVG.addView(memberSupport.createView(inflater, membersTabVG));

        if (savedInstanceState != null) {
            // valueOf fails if the saved name is missing or is no longer a Tab constant.
            Tab curTab = Tab.valueOf(savedInstanceState.getString(PEOPLE_TAB_NAME));
            // Setting the text fires each support's text watcher, which schedules a delayed
            // search; the visible tab also loads right away through viewTab.
            contactSupport.setCurrentSearchString(savedInstanceState.getString(PEOPLE_CONTACT_SEARCH_NAME));
            memberSupport.setCurrentSearchString(savedInstanceState.getString(PEOPLE_MEMBER_SEARCH_NAME));

            viewTab(curTab);
        } else {
            viewTab(Tab.CONTACTS);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTitle() {
        return getString(R.string.people);
    }

    @Override
    public boolean isSubFragment() {
        return false;
    }

    /**
     * Updates the selection, swaps container visibility and calls shown, which fetches only when
     * that support has no page loaded, so switching back to a loaded tab keeps its list.
     */
    private void viewTab(Tab tab) {
        currentTab = tab;

        switch(tab) {
            case CONTACTS:
                tabContacts.setSelected(true);
                tabMembers.setSelected(false);
                contactsTabVG.setVisibility(View.VISIBLE);
                membersTabVG.setVisibility(View.GONE);
                contactSupport.shown();
                break;

            case MEMBERS:
                tabMembers.setSelected(true);
                tabContacts.setSelected(false);
                membersTabVG.setVisibility(View.VISIBLE);
                contactsTabVG.setVisibility(View.GONE);
                memberSupport.shown();
                break;

            default:
                Log.w(LOG_TAG, String.format("Unhandled tab type (%s)", tab));
                break;
        }
    }
}
