/*
 * Shows a single-choice list of contacts and, on save, carries out the portal action named in the
 * arguments for the tapped contact. Depending on the action, it adds the listings to one of the
 * contact's named portal carts, opens the add-to-cart dialog for that contact, or links a saved
 * search to them. ContactSupport loads rows into the adapter, first with an empty query and then
 * with search text debounced through a Timer. Adding to a portal cart chains two calls: it fetches
 * the contact's portal carts, picks the one named after the VOWPortalCart constant, and then posts
 * the listing ids to it.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.MainActivity;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsDialogFragment extends DialogFragment {

    /**
     * Milliseconds between the last edit of the search text and the fetch it triggers.
     */
    private static final long SEARCH_DELAY_MILLIS = 1000;
    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactsDialogFragment.class);

    private ArrayList<String> listingIds;
    private String savedSearchId;
    private String portalAction;
    /**
     * Set by the most recent row tap and read by invokePortalAction when save is pressed.
     */
    private ContactInfo contact;
    /**
     * Shared by initListView, which makes the first fetch, and by the search watcher, which makes
     * later fetches.
     */
    private ContactSupport contactSupport;
    private View rootView;
    private TextView saveTextView;
    private ProgressBar progressBar;
    private Timer timer;


    public static ContactsDialogFragment newInstance(Bundle args) {
        ContactsDialogFragment dFrag = new ContactsDialogFragment();
        dFrag.setArguments(args);
        return dFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listingIds = getArguments().getStringArrayList("listing_ids");
        savedSearchId = getArguments().getString("saved_search_id");
        // Chooses the branch in invokePortalAction; the five ListingAction portalAction strings
        // match five of the branches.
        portalAction = getArguments().getString("portal_action");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MainActivity activity = FlexMlsApplication.getInstance().getMainActivity();

        rootView = activity.getLayoutInflater().inflate(R.layout.filterable_contacts_list_dialog, null);

        TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
        saveTextView = (TextView) rootView.findViewById(R.id.save);

        // This action continues in another dialog instead of finishing here, so the save button is
        // labelled as a step forward.
        if ("portal_action_add_to_collection".equals(portalAction)) {
            saveTextView.setText(getString(R.string.next));
        }

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // invokePortalAction runs before dismiss, so the chosen contact is read while the fragment
        // is still attached; the network calls finish later.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokePortalAction();
                dismiss();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        initListView();
        initSearchEditText();

        Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window resizes when the soft keyboard opens, instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(rootView);

        return dialog;
    }


    /**
     * Both the cancel and save listeners call this override, so the keyboard helper always runs
     * with flag 0 on the focused view before the dialog closes.
     */
    @Override
    public void dismiss() {
        GeneralUtil.showKeyboard(
                getActivity(),
                getActivity().getCurrentFocus(),
                0,
                false
        );

        super.dismiss();
    }

    /**
     * Stops a pending search fetch from firing after the view is destroyed; the cancelled timer
     * stays in the field and is replaced on the next edit.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroyView();
    }


    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.pressed_flexmls);
        ContactAdapter contactAdapter = new ContactAdapter(getActivity(), R.layout.checked_text_view);
        // ContactSupport receives the fragment and adapter; it is also attached below as the
        // list's scroll listener.
        contactSupport = new ContactSupport(this, contactAdapter);
        contactSupport.setProgressBar(progressBar);
        listView.setAdapter(contactAdapter);
        listView.setOnScrollListener(contactSupport);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                contact = (ContactInfo) parent.getItemAtPosition(position);
                saveTextView.setEnabled(true);
            }
        });

        // The initial load uses an empty query, before the user has typed anything.
        contactSupport.fetchData("");
    }

    /**
     * Maps the action string to a VOWPortalCart: favorite maps to Favorites, like to
     * Possibilities, dislike to Rejects, recommend to Recommended, and remove to Removed. The
     * collection and saved-search actions take their own paths, and any other value is only
     * logged.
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
            DialogHelper.getInstance().showAddToCartDialog(listingIds, contact.getId());
        } else if ("portal_action_add_saved_search".equals(portalAction)) {
            addSavedSearchToPortal(savedSearchId, contact.getId());
        } else {
            Log.e(LOG_TAG, String.format("Unrecognized portal action: %s", portalAction));
        }
    }

    /**
     * Makes a single call linking the saved search to the contact, then shows a toast on success
     * or passes the error to ApiUtil.
     */
    private void addSavedSearchToPortal(String savedSearchId, String contactId) {
        FlexMlsServiceFactory.instance().getEmissaryApiService().associateSavedSearchWithContact(
                contactId,
                savedSearchId,
                new Callback<SparkResponse<Map<String, Object>>>() {
                    @Override
                    public void success(SparkResponse<Map<String, Object>> sparkResponse, Response response) {
                        UiUtils.showToast(R.string.add_search_to_portal_success);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                    }
                }
        );
    }

    /**
     * The add request is issued only inside the success callback of the cart lookup, so a failure
     * in the first call stops the chain; each stage reports its errors through ApiUtil.
     */
    private void addListingsToPortalCart(final List<String> listingIds, final String contactId, final VOWPortalCart vowPortalCart) {

        FlexMlsServiceFactory.instance().getEmissaryApiService().getPortalCartsForContact(
                contactId,
                new Callback<SparkResponse<ListingCart>>() {
                    @Override
                    public void success(SparkResponse<ListingCart> portalSparkResponse, Response response) {
                        // The cart id is resolved by name from the contact's carts; if no name
                        // matches, an empty string is passed on as the cart id.
                        String recommendedCartId = findVowPortalCartId(portalSparkResponse.getResponseData().getResults(), vowPortalCart);

                        SparkRequest<Map<String, List<String>>> addListingToCartRequest = new SparkRequest<Map<String, List<String>>>();

                        Map<String, List<String>> listingIdsRequestMap = new HashMap<String, List<String>>();

                        // The body has the same shape as the collection dialog's: a single
                        // "ListingIds" key holding the full list.
                        listingIdsRequestMap.put("ListingIds",listingIds);
                        addListingToCartRequest.setData(listingIdsRequestMap);

                        FlexMlsServiceFactory.instance().getEmissaryApiService().addToCartForContact(
                                addListingToCartRequest,
                                contactId,
                                recommendedCartId,
                                new Callback<SparkResponse>() {
                                    @Override
                                    public void success(SparkResponse sparkResponse, Response response) {
                                        UiUtils.showToast(R.string.add_to_portal_collection_success);
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                                    }
                                });
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                    }
                });
    }

    /**
     * Scans the carts in order and returns the id of the first one whose name exactly equals the
     * enum constant's name, case included; for example, VOWPortalCart.Rejects matches only a cart
     * named "Rejects". Returns an empty string when none matches or the list is empty.
     */
    private String findVowPortalCartId(List<ListingCart> listingCarts, VOWPortalCart vowPortalCart) {
        String cartId = "";
        for(ListingCart listingCart : listingCarts) {
            if (listingCart.getName().equals(vowPortalCart.name())) {
                cartId = listingCart.getId();
                break;
            }
        }

        return cartId;
    }

    private void initSearchEditText() {
        EditText searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the previous Timer drops its unfired fetch, so typing "Ann" quickly
                // schedules one fetch, 1000 ms after the final keystroke, instead of three.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread and reads the text as it stands when
                        // the task fires, trimmed; for example, "  Ann " becomes "Ann".
                        contactSupport.fetchData(s.toString().trim());
                    }
                }, SEARCH_DELAY_MILLIS);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both focus gain and focus loss, each time calling the keyboard helper
                // with SHOW_FORCED on the activity's currently focused view.
                GeneralUtil.showKeyboard(getActivity(), getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED, false);
            }
        });
    }
}
