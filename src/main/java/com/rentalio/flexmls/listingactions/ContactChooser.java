/*
 * Shows a dialog where the user picks one contact from a searchable, paged list and then applies a
 * portal action for that contact to the given listing IDs or saved search. newInstance stores the
 * arguments, and onCreate reads them back. onCreateDialog builds the view, wiring the list through
 * ContactSupport and the search box through a restartable Timer. Picking a contact makes sure the
 * contact has an enabled portal before the save button is enabled. Save runs invokePortalAction,
 * which sends the listings to a named portal cart, attaches the saved search, or opens
 * CollectionChooser.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.MainActivity;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.contacts.PortalUtil;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContactChooser extends BaseDialog {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactChooser.class);
    /**
     * Quiet period after the last keystroke before a contact search is sent; each new edit
     * restarts it.
     */
    private static final long SEARCH_DELAY_MILLIS = 1000;

    private ArrayList<String> listingIds;
    private String savedSearchId;
    private String portalAction;
    /**
     * Contact last tapped in the list, read by invokePortalAction; it is set on every item click,
     * even when creating or enabling that contact's portal then fails.
     */
    private ContactInfo contact;

    private View rootView;
    private TextView saveTextView;
    private ProgressBar progressBar;
    private ContactSupport contactSupport;

    /**
     * Pending delayed search; it is replaced on each text change and cancelled in onDestroyView so
     * no search fires after the view is gone.
     */
    private Timer timer;

    /**
     * Returns a {@link ContactChooser} dialog with the arguments needed for a new instance.
     * @param listingIds the list of listing IDs the portal action applies to
     * @param savedSearchId the saved search id
     * @param portalAction the action that will be done w/ the listing IDs or saved search ID
     * @return a new {@link ContactChooser} dialog with the arguments needed for a new instance
     */
    public static ContactChooser newInstance(ArrayList<String> listingIds, String savedSearchId, String portalAction) {
        // These keys are the ones onCreate reads back through getArguments(), so the two places
        // must stay in step.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("listing_ids", listingIds);
        bundle.putString("saved_search_id", savedSearchId);
        bundle.putString("portal_action", portalAction);

        ContactChooser result = new ContactChooser();
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listingIds = getArguments().getStringArrayList("listing_ids");
        savedSearchId = getArguments().getString("saved_search_id");
        portalAction = getArguments().getString("portal_action");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("listing_ids", listingIds);
        outState.putString("saved_search_id", savedSearchId);
        outState.putString("portal_action", portalAction);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity mainActivity = FlexMlsApplication.getInstance().getMainActivity();
        // Inflated with the main activity taken from FlexMlsApplication, and the Dialog below is
        // built on that same activity.
        rootView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_filterable_list, null);
        TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
        saveTextView = (TextView) rootView.findViewById(R.id.save);

        // For add-to-collection the save button only leads on to CollectionChooser, so it is
        // relabelled as a next step.
        if ("portal_action_add_to_collection".equals(portalAction)) {
            saveTextView.setText(getString(R.string.next));
        }

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactChooser.this.dismiss();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The portal call is started before dismiss; its callbacks report through
                // UiUtil.showToast rather than this dialog's views, so they can finish after the
                // dialog is gone.
                invokePortalAction();
                ContactChooser.this.dismiss();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // initListView must run after progressBar is looked up, because it hands the bar to
        // ContactSupport.
        initListView();
        initSearchEditText();

        Dialog result = new Dialog(mainActivity, R.style.Theme_Flexmls_Dialog);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resizing keeps the list and buttons visible above the soft keyboard while the search box
        // has focus.
        result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        result.setContentView(rootView);

        return result;
    }

    @Override
    public void dismiss() {
        // Calls UiUtil.showKeyboard with false for the currently focused view, so the keyboard
        // opened for the search box goes away with the dialog.
        UiUtil.showKeyboard(getActivity(), getActivity().getCurrentFocus(), 0, false);
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        // A pending search must not run once the dialog's view is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressable_selector);
        ContactAdapter adapter = new ContactAdapter(getActivity(), R.layout.checked_text_view);
        contactSupport = new ContactSupport(this, adapter);
        contactSupport.setProgressBar(progressBar);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(contactSupport);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contact = (ContactInfo) parent.getItemAtPosition(position);

                CompletionListener completionListener = new CompletionListener() {
                    @Override
                    public void complete(boolean wasSuccessful) {
                        if (wasSuccessful) {
                            saveTextView.setEnabled(true);
                        }
                    }
                };

                // A contact without a portal gets one created, and one with a disabled portal gets
                // it enabled; in both cases save is enabled only once the completion listener
                // reports success. A contact whose portal is already enabled enables save at once.
                if (!contact.isVowExists()) {
                    PortalUtil.createPortal(getActivity(), contact.getId(), contact.getDisplayName(),
                            completionListener);
                } else if (!contact.isVowEnabled()) {
                    PortalUtil.enablePortal(getActivity(), contact.getId(), completionListener);
                } else {
                    saveTextView.setEnabled(true);
                }
            }
        });

        // An empty search string loads the first unfiltered page of contacts as soon as the list
        // is set up.
        contactSupport.fetchData("");
    }

    /**
     * Dispatches on the action string given to newInstance; the five cart actions differ only in
     * the VOWPortalCart they target, and an unknown action is only logged. contact must already
     * have been set by an item click when this runs.
     */
    private void invokePortalAction() {
        if ("portal_action_favorite".equals(portalAction)) {
            addListingsToPortalCart(listingIds, contact.getId(), VOWPortalCart.Favorites);
        } else if ("portal_action_like".equals(portalAction)) {
            addListingsToPortalCart(listingIds, contact.getId(), VOWPortalCart.Possibilities);
        } else if ("portal_action_dislike".equals(portalAction)) {
            addListingsToPortalCart(listingIds, contact.getId(), VOWPortalCart.Rejects);
        } else if ("portal_action_recommend".equals(portalAction)) {
            addListingsToPortalCart(listingIds, contact.getId(), VOWPortalCart.Recommended);
        } else if ("portal_action_remove".equals(portalAction)) {
            addListingsToPortalCart(listingIds, contact.getId(), VOWPortalCart.Removed);
        } else if ("portal_action_add_to_collection".equals(portalAction)) {
            CollectionChooser.newInstance(contact.getId(), listingIds).show(getFragmentManager());
        } else if ("portal_action_add_saved_search".equals(portalAction)) {
            addSavedSearchToPortal(savedSearchId, contact.getId());
        } else {
            Log.e(LOG_TAG, String.format("Unrecognized portal action: %s", portalAction));
        }
    }

    private void addSavedSearchToPortal(String savedSearchId, String contactId) {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().
                        associateSavedSearchWithContact(contactId, savedSearchId)) {
            @Override
            protected void doHandleResult(SparkResponse<SavedSearch> response) {
                UiUtil.showToast(R.string.add_to_portal_success);
            }
        });
    }

    private void addListingsToPortalCart(final List<String> listingIds, final String contactId,
                                         final VOWPortalCart vowPortalCart) {
        // Two chained calls: the first fetches every portal cart of the contact, and the second
        // sends the listing IDs to the cart whose name matches the requested one. For example,
        // VOWPortalCart.Rejects selects the cart named "Rejects".
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getPortalCartsForContact(contactId)) {
            @Override
            protected void doHandleResult(SparkResponse<ListingCart> response) {
                String portalCartId = findVowPortalCartId(response.getResponseData().getResults(), vowPortalCart);
                SparkRequest<Map<String, List<String>>> sparkRequest = new SparkRequest<>();
                // The body is a map with a single key, so the request data takes the form
                // {"ListingIds": [id1, id2, ...]}.
                Map<String, List<String>> data = new HashMap<>();
                data.put("ListingIds", listingIds);
                sparkRequest.setData(data);

                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                        FlexMlsServiceFactory.instance().getEmissaryApiService().
                                addToCartForContact(sparkRequest, contactId, portalCartId)) {
                    @Override
                    protected void doHandleResult(SparkResponse response) {
                        UiUtil.showToast(R.string.add_to_portal_collection_success);
                    }
                });
            }
        });
    }

    /**
     * Compares each cart's name with the enum constant's name, exactly and case-sensitively, and
     * returns the id of the first match; when no cart matches it returns an empty string rather
     * than null.
     */
    private String findVowPortalCartId(List<ListingCart> portalCarts, VOWPortalCart vowPortalCart) {
        for (ListingCart myePortalCart : portalCarts) {
            if (myePortalCart.getName().equals(vowPortalCart.name())) {
                return myePortalCart.getId();
            }
        }

        return "";
    }

    private void initSearchEditText() {
        EditText searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Cancelling the earlier timer drops its pending search. Typing "s", "m", "i" in
                // quick succession therefore sends a single search for "smi", SEARCH_DELAY_MILLIS
                // after the last key.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                // Restart the delay so the search only runs once typing pauses.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread after the delay. By then the
                        // fragment may be detached or its activity finishing, and in either case
                        // the search is skipped.
                        Activity activity = getActivity();
                        if ((activity != null) && !activity.isFinishing()) {
                            // The editable is read when the timer fires, not when the edit
                            // happened, and surrounding spaces are trimmed, so "  smi " searches
                            // as "smi".
                            contactSupport.fetchData(editable.toString().trim());
                        }
                    }
                }, SEARCH_DELAY_MILLIS);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View searchEditText, boolean hasFocus) {
                // Runs whether focus is gained or lost, always with the same arguments (2, false).
                UiUtil.showKeyboard(getActivity(), getActivity().getCurrentFocus(), 2, false);
            }
        });
    }

}
