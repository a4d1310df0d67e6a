/*
 * Full-screen dialog that creates a new contact, or edits or deletes an existing one, depending on
 * whether a contact id arrived in its arguments. newInstance packs the contact fields into
 * arguments. onCreate reads them back, from the bundle getArgs picks for the saved state, into
 * fields that serve as the baseline for change detection. onCreateView then builds the toolbar and
 * form. Validation runs on focus loss, on keyboard done and on save, and it toggles the Done menu
 * item; save sends a create or update request through CallExecutor. Results leave by dismissing,
 * then either posting ContactEditedEvent or ContactDeletedEvent on EventBus, or calling the target
 * fragment's FragmentResultListener once a portal is created.
 */
package com.rentalio.flexmls.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.events.ContactDeletedEvent;
import com.rentalio.flexmls.events.ContactEditedEvent;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditContactFragment extends FullScreenDialog {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(EditContactFragment.class);

    /**
     * Fragment tag for the busy dialog; display and hide must use the same tag to find the same
     * dialog.
     */
    private static final String PROGRESS_BAR_TAG = "edit_contact_progress_bar_dialog";

    /**
     * Tag for the delete confirmation dialog, shared by show and by the lookup in initToolbar.
     */
    private static final String DELETE_DIALOG_TAG = "delete_contact_dialog_tag";

    // data errors
    private static final String CREATE_CONTACT_ERROR = "contact created with data error.";

    /**
     * Inflated layout; initViews finds the form fields in it, so onCreateView must assign it
     * first.
     */
    private View rootView;

    /**
     * Null for a new contact. A non-null id switches the form into edit mode, shows the delete
     * row, and makes save update instead of create.
     */
    private String contactId;

    private EditText firstNameEditText, lastNameEditText;

    private EditText emailEditText;

    private EditText phoneEditText;

    private String displayName;

    /**
     * Values the contact had when the dialog opened; diff compares the form against them, and
     * typing does not change them.
     */
    private String firstName, lastName, email, phone;

    /**
     * Portal state of the contact; onContactUpdated uses it to choose between creating a portal,
     * enabling it, or posting the event at once.
     */
    private boolean vowExists, vowEnabled;

    /**
     * Done menu item, enabled only while validateInput passes; it is assigned in initToolbar,
     * before initViews attaches the listeners that call validateInput.
     */
    private MenuItem doneButton;

    /**
     * With a null contactInfo no arguments are set, so contactId stays null and the dialog works
     * as a new-contact form.
     */
    public static EditContactFragment newInstance(ContactInfo contactInfo) {
        EditContactFragment fragment = new EditContactFragment();

        if (contactInfo != null) {
            // create initial args with contact info
            Bundle args = new Bundle();

            // These keys must match those written in onSaveInstanceState and read in onCreate,
            // because one bundle layout serves both the first start and recreation.
            args.putString("contact_id", contactInfo.getId());
            args.putString("DisplayName", contactInfo.getDisplayName());
            args.putString("GivenName", contactInfo.getGivenName());
            args.putString("FamilyName", contactInfo.getFamilyName());
            args.putString("PrimaryEmail", contactInfo.getPrimaryEmail());
            args.putString("PrimaryPhoneNumber", contactInfo.getPrimaryPhoneNumber());
            args.putBoolean("VowExists", contactInfo.isVowExists());
            args.putBoolean("VowEnabled", contactInfo.isVowEnabled());

            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the original values, not the current field text, so after recreation diff still
        // compares against the contact as it was opened.
        outState.putString("contact_id", contactId);
        outState.putString("DisplayName", displayName);
        outState.putString("GivenName", firstName);
        outState.putString("FamilyName", lastName);
        outState.putString("PrimaryEmail", email);
        outState.putString("PrimaryPhoneNumber", phone);
        outState.putBoolean("VowExists", vowExists);
        outState.putBoolean("VowEnabled", vowEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getArgs yields null, every field keeps its default and contactId stays null, as for a
        // new contact.
        Bundle bundle = getArgs(savedInstanceState);

        if (bundle != null) {
            contactId = bundle.getString("contact_id");
            displayName = bundle.getString("DisplayName");
            firstName = bundle.getString("GivenName");
            lastName = bundle.getString("FamilyName");
            email = bundle.getString("PrimaryEmail");
            phone = bundle.getString("PrimaryPhoneNumber");
            vowExists = bundle.getBoolean("VowExists");
            vowEnabled = bundle.getBoolean("VowEnabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the container's layout params are not applied to the
        // layout root.
        rootView = inflater.inflate(R.layout.edit_contact_fragment, null);

        // initToolbar assigns doneButton, which every validateInput call uses.
        initToolbar(rootView);

        initViews();

        return rootView;
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setTitle(contactId == null ? getString(R.string.new_contact) : displayName);

        toolbar.inflateMenu(R.menu.menu_edit_contact);

        Menu menu = toolbar.getMenu();

        doneButton = menu.findItem(R.id.item_done);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_done:
                        // Save does nothing unless validation passes, so a tap on Done always
                        // revalidates first.
                        save();

                        return true;
                    default:

                        return false;
                }
            }
        });

        Fragment fragment = getFragmentManager().findFragmentByTag(DELETE_DIALOG_TAG);

        // a delete dialog left over from a previous instance is dismissed
        if (fragment instanceof GenericDialog) {
            ((GenericDialog)fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Binds the four form fields. In edit mode it fills them and enables deletion; in every mode
     * it wires validation to focus loss and to the phone field's keyboard action.
     */
    private void initViews() {
        // used to validate input on blur event.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        };

        firstNameEditText = rootView.findViewById(R.id.first_name_edit_text);

        lastNameEditText = rootView.findViewById(R.id.last_name_edit_text);

        emailEditText = rootView.findViewById(R.id.email_edit_text);

        phoneEditText = rootView.findViewById(R.id.phone_edit_text);

        TextView deleteContact = rootView.findViewById(R.id.delete_contact);

        // edit or new?
        if (contactId != null) {
            // Deletion is offered only for an existing contact, since the delete call needs
            // contactId.
            deleteContact.setVisibility(View.VISIBLE);

            deleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show a confirmation dialog
                    final GenericDialog genericDialog = GenericDialog.newInstance(getString(R.string.confirmation), getString(R.string.confirm_delete_contact));

                    genericDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // show busy
                            ProgressBarDialog.display(getFragmentManager(), EditContactFragment.PROGRESS_BAR_TAG);

                            // attempt to delete contact
                            CallExecutor.getInstance().executeCall(
                                new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance().getEmissaryApiService().deleteContact(contactId)) {
                                    @Override
                                    protected void doHandleResult(SparkResponse result) {
                                        // On success the confirmation and the edit dialog are
                                        // dismissed before the busy dialog is hidden, and the
                                        // deletion event carries the id held in contactId.
                                        genericDialog.dismiss();

                                        Log.w(LOG_TAG, "doHandleResult: hiding confirmation dialog.");

                                        EditContactFragment.this.dismiss();

                                        Log.w(LOG_TAG, "doHandleResult: hiding edit dialog.");

                                        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_BAR_TAG);

                                        Log.w(LOG_TAG, "doHandleResult: hiding progress dialog.");

                                        // notify subscribers that this contact was deleted.
                                        EventBus.getDefault().post(new ContactDeletedEvent(contactId));

                                        Log.w(LOG_TAG, "doHandleResult: Posting ContactDeletedEvent");
                                    }

                                    // On failure only the busy dialog is hidden; the confirmation
                                    // dialog stays up, so the user can retry or cancel.
                                    @Override
                                    protected void callFailed(Throwable e) {
                                        // hide busy
                                        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_BAR_TAG);
                                    }
                                }
                            );
                        }
                    });

                    genericDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            genericDialog.dismiss();
                        }
                    });

                    genericDialog.show(getFragmentManager(), DELETE_DIALOG_TAG);
                }
            });

            // initialize fields with saved values
            firstNameEditText.setText(firstName);

            lastNameEditText.setText(lastName);

            emailEditText.setText(email);

            phoneEditText.setText(phone);
        } else {
            deleteContact.setVisibility(View.GONE);
        }

        // Every field validates when it loses focus, so Done turns on or off as the user moves
        // between fields.
        firstNameEditText.setOnFocusChangeListener(listener);
        lastNameEditText.setOnFocusChangeListener(listener);
        emailEditText.setOnFocusChangeListener(listener);
        phoneEditText.setOnFocusChangeListener(listener);

        // handles keyboard 'done' button for editing contact
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;

                // The done action only revalidates; returning false leaves the action unconsumed,
                // so the platform's default handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    validateInput();

                    handled = false;
                }

                return handled;
            }
        });
    }

    /**
     * Revalidates because Done may have been enabled by an earlier check; one request built from
     * the field values serves both create and update.
     */
    private void save() {
        if (validateInput()) {
            // hide the keyboard
            UiUtil.showKeyboard(getActivity(), phoneEditText, 0, false);

            final String firstName = UiUtil.trim(firstNameEditText);
            final String lastName = UiUtil.trim(lastNameEditText);
            final String email = UiUtil.trim(emailEditText);
            final String phone = UiUtil.trim(phoneEditText);

            final SparkRequest<ContactInfo.ContactRequest> sparkRequest = new ContactInfo.ContactRequest(firstName,
                lastName, email, phone).getSparkRequest();

            // A null contactId chooses create; otherwise updateContact sends the request with the
            // stored id.
            if (contactId == null) {
                createContact(sparkRequest);
            } else {
                // we're modifying an existing contact. don't forget to include the
                // id so the correct contact will be modified.
                updateContact(sparkRequest);
            }
        }
    }

    /**
     * Example: opening an existing contact and tapping Done without editing anything leaves Done
     * disabled even with a valid email, because diff is false. For a new contact, only the email
     * rule applies. Every call also sets doneButton.
     */
    private boolean validateInput() {
        // require a valid email and, for an existing contact, a change
        boolean enabled = !UiUtil.isEmpty(emailEditText) &&
            GeneralUtil.validateEmail(UiUtil.trim(emailEditText)) &&
            (contactId == null || diff());

        doneButton.setEnabled(enabled);

        return enabled;
    }

    /**
     * Each original value is paired by position with its field, so both arrays must keep the same
     * order.
     */
    private boolean diff() {
        return UiUtil.diff(new String[]{firstName, lastName, email, phone},
            new TextView[]{firstNameEditText, lastNameEditText, emailEditText, phoneEditText});
    }

    /**
     * Only a response with exactly one result counts as success. Zero or several results log a
     * data-anomaly event and leave the dialog open with nothing reported.
     */
    private void createContact(final SparkRequest<ContactInfo.ContactRequest> sparkRequest) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ContactInfo>>(FlexMlsServiceFactory.instance().
            getEmissaryApiService().createContact(sparkRequest)) {
            @Override
            protected void doHandleResult(SparkResponse<ContactInfo> result) {
                List<ContactInfo> contactInfos = result.getResponseData().getResults();

                if (contactInfos.size() == 1) {
                    // The display name is taken from the request built in save, not from the
                    // server's returned record.
                    onContactCreated(contactInfos.get(0).getId(), sparkRequest.getData().getDisplayName());
                } else {
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_CONTACT_ERROR);
                }
            }
        });
    }

    /**
     * Dismisses first, then builds the result intent; the target fragment hears of the new contact
     * only after PortalUtil.createPortal reports success.
     */
    private void onContactCreated(final String contactId, final String displayName) {
        dismiss();

        final Intent contact = new Intent();
        contact.putExtra("contact_id", contactId);
        contact.putExtra("DisplayName", displayName);

        PortalUtil.createPortal(getActivity(), contactId, displayName, new CompletionListener() {
            @Override
            public void complete(boolean allIsWell) {
                if (allIsWell) {
                    Fragment target = getTargetFragment();

                    // The target request code is turned back into a RequestCode by ordinal, so the
                    // caller must have set it as an ordinal of that enum.
                    if (target instanceof FragmentResultListener) {
                        ((FragmentResultListener)target).onFragmentResult(FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                            FragmentResultListener.ResultCode.OK, contact);
                    }
                }
            }
        });
    }

    /**
     * On success the ContactEditedEvent is built from the submitted request data, not from the
     * response, and is handed to onContactUpdated.
     */
    private void updateContact(final SparkRequest<ContactInfo.ContactRequest> sparkRequest) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ContactInfo>>(FlexMlsServiceFactory.instance().
            getEmissaryApiService().updateContact(contactId, sparkRequest)) {
            @Override
            protected void doHandleResult(SparkResponse<ContactInfo> result) {
                // event that tells subscribers about the updated contact
                final ContactEditedEvent event = new ContactEditedEvent();
                event.setContactId(contactId);
                event.setDisplayName(sparkRequest.getData().getDisplayName());
                event.setEmailAddress(sparkRequest.getData().getEmail());
                event.setPhoneNumber(sparkRequest.getData().getPhone());
                event.setGivenName(sparkRequest.getData().getGivenName());
                event.setFamilyName(sparkRequest.getData().getFamilyName());
                // posted only once the portal exists and is enabled (onContactUpdated)
                event.setVowExists(true);
                event.setVowEnabled(true);

                onContactUpdated(event); // update vow if needed
            }
        });
    }

    /**
     * When the portal already exists and is enabled, the event is posted directly. Otherwise it is
     * posted only if creating or enabling the portal succeeds, so after a failed portal step
     * subscribers never get the update.
     */
    private void onContactUpdated(final ContactEditedEvent event) {
        final String displayName = event.getDisplayName();

        dismiss();

        final CompletionListener listener = new CompletionListener() {
            @Override
            public void complete(boolean allIsWell) {
                // dispatch event to update the contact list
                if (allIsWell) {
                    EventBus.getDefault().post(event);
                }
            }
        };

        // vowExists is checked first, so a missing portal is created whatever vowEnabled says;
        // enablePortal only runs for an existing, disabled portal.
        if (!vowExists) {
            PortalUtil.createPortal(getActivity(), contactId, displayName, listener);
        } else if (!vowEnabled) {
            PortalUtil.enablePortal(getActivity(), contactId, listener);
        } else {
            EventBus.getDefault().post(event);
        }
    }
}
