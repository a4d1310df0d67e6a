/*
 * Fetches pages of contacts from the API for a list hosted by a fragment, filters them by a search
 * string, and hides contacts the user has deleted locally before handing each page to the base
 * class through dataRetrieved. Two pieces of state carry over between fetches: oldSearchString
 * decides whether to restart at page 1, and deletedContacts, which grows through contactDeleted,
 * filters every later response. A row click either returns the chosen contact as an Intent to a
 * waiting fragment or opens the contact's detail dialog.
 */
package com.rentalio.flexmls.contacts;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.events.ApiErrorHandler;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.ui.AbstractSearchableListSupport;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For the Contact list views, a level of abstraction where most of the logic (search, adapter use) is held.
 */
public class ContactSupport extends AbstractSearchableListSupport<ContactInfo> {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactSupport.class);

    /**
     * Set only after a successful response, so it names the search behind the list now shown; it
     * starts null, so the first fetch always asks for page 1.
     */
    private String oldSearchString;
    public ContactSupport(Fragment parent, ArrayAdapter<ContactInfo> listAdapter) {
        super(parent, listAdapter);
    }


    /**
     * Ids passed to contactDeleted; nothing in this class clears it, so an id keeps being stripped
     * from every later page for the life of this object.
     */
    private List<String> deletedContacts = new ArrayList<>();

    @Override
    protected void doFetchData(final String searchString) {
        // searchString must not be null, because equals is called on it to choose the page.
        getProgressBar().setVisibility(View.VISIBLE);

        // If the user has caused a search, just grab the first page. Otherwise, attempt to grab the next page
        // from an existing list.
        final boolean shouldFetchFirstPage = !searchString.equals(oldSearchString);

        Map<String,String> params = new HashMap<>(5);
        // Example: after a list for "" a search for "ann" differs, so page 1 is sent; repeating
        // "ann" sends getTargetPage() to continue the same list.
        params.put("_page", String.valueOf(shouldFetchFirstPage ? 1 : getTargetPage()));
        params.put("_pagination", "1");
        params.put("_limit", String.valueOf(25));
        params.put("_expand", String.format("%s,%s,%s", "Portal", "VowActive", "VowEnabled"));

        String searchFilter = "";
        if (!searchString.isEmpty()) {
            // %1$s reuses the single escaped argument three times, so "ann" becomes DisplayName Eq
            // '*ann*' Or PrimaryEmail Eq '*ann*' Or PrimaryPhoneNumber Eq '*ann*'.
            searchFilter = String.format("DisplayName Eq '*%1$s*' Or PrimaryEmail Eq '*%1$s*' Or PrimaryPhoneNumber Eq '*%1$s*'", ApiUtil.escapeFilterValue(searchString));
        }
        // An empty search sends no _filter, so the unfiltered contact list is paged.
        if (!searchFilter.isEmpty()) {
            params.put("_filter", searchFilter);
        }

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ContactInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getContacts(params)) {
            @Override
            protected void doHandleResult(SparkResponse<ContactInfo> response) {
                // Updating only here means a failed search still counts as new next time and
                // restarts at page 1.
                oldSearchString = searchString;
                final List<ContactInfo> results = response.getResponseData().getResults();

                // Strip out contacts that the user has deleted from the results.
                if (!deletedContacts.isEmpty()) {
                    // Matches are gathered first and removed afterwards, because removing inside
                    // the for-each loop would throw ConcurrentModificationException.
                    List<ContactInfo> toStrip = new ArrayList<>();
                    for (ContactInfo info : results) {
                        if (deletedContacts.contains(info.getId())) {
                            toStrip.add(info);
                        }
                    }

                    if (!toStrip.isEmpty()) {
                        FlurryUtil.logEvent(FlurryEvent.DELETED_CONTACT_ENCOUNTERED, String.format("Had to strip %s", toStrip.toString()));
                        results.removeAll(toStrip);
                    }
                }
                dataRetrieved(results, response.getResponseData().getPagination());
            }

            @Override
            protected void callFailed(Throwable error) {
                // On failure the list scrolls to the top and the base class is told retrieval
                // ended, without any new rows.
                getListView().smoothScrollToPosition(0);
                retrievalFinished();
            }

            @Override
            public void apiFailure(ApiError apiError) {
                // When the host handles API errors and the Contacts tab is not current, the error
                // is passed to the host (ContactsFragment records it and refreshes later) instead
                // of the default handling.
                if (parent instanceof ApiErrorHandler && !NavUtil.isCurrentTab(TabHolder.CONTACTS)) {
                    ((ApiErrorHandler)parent).onApiError();
                } else {
                    super.apiFailure(apiError);
                }
            }
        });
    }

    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
        Fragment targetFragment = parent.getTargetFragment();
        // Checked in order: a result-listening target fragment gets the contact, with its request
        // code taken as an index into RequestCode.values(), and a dialog host is then dismissed;
        // otherwise a chooser opened with GET_CONTACT receives it; any other case opens the detail
        // view.
        if ( targetFragment instanceof FragmentResultListener ) {
            ((FragmentResultListener)targetFragment).onFragmentResult(FragmentResultListener.RequestCode.values()[parent.getTargetRequestCode()], FragmentResultListener.ResultCode.OK, getContactIntent(position));
            if ( parent instanceof DialogFragment ) {
                ((DialogFragment)parent).dismiss();
            }
        } else if ( parent instanceof ContactsChooserDialogFragment && ( (ContactsChooserDialogFragment)parent).getRequestCode() == FragmentResultListener.RequestCode.GET_CONTACT ) {
            ((FragmentResultListener)parent).onFragmentResult( FragmentResultListener.RequestCode.GET_CONTACT,
                                                                          FragmentResultListener.ResultCode.OK,
                                                                         getContactIntent( position ) );
        } else {
            showDetail(listAdapter.getItem(position));
        }
    }

    @Override
    protected void showDetail(ContactInfo item) {
        ContactDetailsFragment fragment = ContactDetailsFragment.newInstance(item.getId());
        fragment.show( getParent().getFragmentManager() );
    }

    protected Intent getContactIntent( int position )
    {
        // Extras carry the id and display name from getRecipient plus the two Vow flags, read by
        // whoever handles the result.
        Intent intent = new Intent();
        ContactInfo contact = listAdapter.getItem(position);
        String[] values = getRecipient(contact);
        intent.putExtra("recipient_id", values[0]);
        intent.putExtra("recipient_name", values[1]);
        intent.putExtra("VowExists", contact.isVowExists());
        intent.putExtra("VowEnabled", contact.isVowEnabled());

        return intent;
    }

    @Override
    protected String[] getRecipient(ContactInfo item) {
        return new String[]{item.getId(), item.getDisplayName()};
    }


    /**
     * Only records the id; the contact disappears after the caller refreshes, as ContactsFragment
     * does.
     */
    public void contactDeleted(String id) {
        deletedContacts.add(id);
    }
}
