/*
 * Full-screen dialog that lists contacts through a ContactSupport and passes the one the user
 * picks back to a TaskListener. ContactSupport is created in onCreateView with this dialog as its
 * parent, which lets a row click, when the dialog was opened with GET_CONTACT and has no listening
 * target fragment, come back to onFragmentResult; that calls taskListener.finish(true, data) and
 * dismisses. The toolbar can open EditContactFragment targeting this dialog with NEW_CONTACT; its
 * result sets the search to the new contact's display name and refreshes. The search string is
 * saved in the instance state and restored when the view is recreated.
 */
package com.rentalio.flexmls.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;

/**
 * This DialogFragment shows when user requests to attach a contact to
 * something.  Once the user selects a result, it finishes the TaskListener
 * associated with this object and dismisses itself.
 */
public class ContactsChooserDialogFragment extends FullScreenDialog implements FragmentResultListener
{
    private static final String LOG_TAG = GeneralUtil.logTagForClass( ContactsChooserDialogFragment.class );

    private static final String CONTACT_SEARCH_KEY = "CONTACT_SEARCH_KEY";
    /**
     * Null until onCreateView runs; onSaveInstanceState and onResume dereference it, so both rely
     * on the view having been created first.
     */
    private ContactSupport contactSupport;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Only GET_CONTACT makes ContactSupport route row clicks back to this dialog; the no-argument
     * newInstance leaves it null.
     */
    private RequestCode requestCode;

    //receives the chosen contact
    private TaskListener<Intent> taskListener;

    /**
     * Leaves requestCode and taskListener null, so row clicks open the detail view unless a
     * listening target fragment has been set.
     */
    public static ContactsChooserDialogFragment newInstance(){
        ContactsChooserDialogFragment fragment = new ContactsChooserDialogFragment();

        return fragment;
    }

    /**
     * Typical use: newInstance(RequestCode.GET_CONTACT, listener) makes a row click finish
     * listener with the contact's Intent.
     */
    public static ContactsChooserDialogFragment newInstance(RequestCode requestCode, TaskListener<Intent> taskListener){
        ContactsChooserDialogFragment fragment = new ContactsChooserDialogFragment();
        fragment.setRequestCode(requestCode);
        fragment.setTaskListener(taskListener);

        return fragment;
    }

    public RequestCode getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(RequestCode requestCode) {
        this.requestCode = requestCode;
    }

    public void setTaskListener( TaskListener<Intent> taskListener )
    {
        this.taskListener = taskListener;
    }


    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Read back in onCreateView when the dialog is recreated.
        outState.putString( CONTACT_SEARCH_KEY, contactSupport.getCurrentSearchString() );
    }

    /**
     * android lifecycle method
     */
    @Override
    public View onCreateView( LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        View view = inflater.inflate( R.layout.contacts_chooser_dialog_fragment,
                container,
                false );

        //set up the ContactSupport object
        final ContactRowAdapter adapter = new ContactRowAdapter(getActivity());
        // Passing this dialog as parent is what lets ContactSupport.onItemClick detect the chooser
        // and read its request code.
        contactSupport = new ContactSupport(this, adapter);

        ViewGroup contactsLayout = (ViewGroup) view.findViewById(R.id.contacts_layout);
        contactsLayout.addView(contactSupport.createView(inflater, contactsLayout));

        // A restored search replaces the default only when the dialog is being recreated.
        if (savedInstanceState != null) {
            contactSupport.setCurrentSearchString(savedInstanceState.getString(CONTACT_SEARCH_KEY));
        }

        // Set up swipe-to-refresh listener
        swipeLayout = (SwipeRefreshLayout) contactsLayout.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; ContactSupport's progress bar shows the
                // load that refresh starts.
                swipeLayout.setRefreshing(false);
                contactSupport.refresh();
            }
        });

        initToolbar(view);

        return view;
    }

    /**
     * Android life cycle method.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Called on each resume, so the list is prompted every time the dialog returns to the
        // foreground.
        contactSupport.shown();
    }

    /**
     * FragmentResultListener
     */
    @Override
    public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data)
    {
         // Switches on the parameter, not the requestCode field, and resultCode is not checked in
         // any case.
         switch( requestCode )
            {
                case NEW_CONTACT:
                    Bundle extras = data.getExtras();
                    if ( extras != null ) {
                        extras.getString("contact_id");
                        // Only the display name is used; if the result has no extras nothing
                        // changes.
                        String displayName = extras.getString("DisplayName");

                        // Searching by the new contact's display name makes the refreshed list
                        // filtered to show it.
                        contactSupport.setCurrentSearchString( displayName );
                        contactSupport.refresh();
                    }

                    break;
                case GET_CONTACT:
                    // taskListener must have been set through the two-argument newInstance or
                    // setTaskListener, or this call throws NullPointerException.
                    taskListener.finish( true, data );
                    dismiss();
                    break;
                default:break;
            }
        }

    private void initToolbar(View v) {
        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // Navigation back (to initiator)
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing from the back arrow does not call the TaskListener, so the caller
                // gets no result.
                dismiss();
            }
        });


        //////////////////// Menu items
        toolbar.inflateMenu(R.menu.contacts_chooser_dialog_fragment_menu);
        toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener()
                                                    {
                                                        @Override
                                                        public boolean onMenuItemClick(MenuItem item)
                                                        {
                                                            switch ( item.getItemId() )
                                                            {
                                                                case R.id.new_contact_item:
                                                                    //this contact chooser dialog fragment will get
                                                                    //the result code, despite being shown behind this fragment
                                                                    EditContactFragment.newInstance(null).setTargetFragAndShow( ContactsChooserDialogFragment.this,
                                                                                                                                                             RequestCode.NEW_CONTACT.ordinal() );
                                                                    // Returning true marks the click as handled.
                                                                    return true;
                                                                case R.id.refresh_item:
                                                                    contactSupport.refresh();
                                                                    return true;
                                                                default:
                                                                    // False leaves unknown items for other handlers.
                                                                    return false;
                                                            }
                                                        }
                                                    } );

        // The title is set after the menu is inflated and both listeners are attached.
        toolbar.setTitle(getString(R.string.contacts));
    }
}
