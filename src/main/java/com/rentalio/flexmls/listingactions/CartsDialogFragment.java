/*
 * Shows a dialog listing listing carts with checkboxes and, on save, adds the listing ids passed
 * in the arguments to every checked cart. The flow runs from newInstance, to onCreate reading the
 * arguments, to onCreateDialog building the view and list. A save tap then goes through
 * saveListingsToCarts, updateCheckedListingCarts and one addListingsToCart request per cart, each
 * ending in a toast or the shared error handler. When a contact id is present, every request goes
 * to the contact-specific endpoint. The header row leaves this dialog for the new-collection
 * dialog. The search timer is shared between the text watcher and onDestroyView.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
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
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.collections.CartsAdapter;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartsDialogFragment extends DialogFragment {

    /**
     * Wait in milliseconds after the most recent text change before the scheduled task runs; each
     * new change restarts the wait.
     */
    private static final long SEARCH_DELAY_MILLIS = 1000;
    private static final String LOG_TAG = GeneralUtil.logTagForClass(CartsDialogFragment.class);

    private ArrayList<String> listingIds;
    private String contactId;
    private String portalAction;
    private CartsAdapter cartsAdapter;
    /**
     * Rebuilt from the checked rows each time save is pressed; saveListingsToCarts iterates it
     * right after.
     */
    private List<ListingCart> listingCarts = new LinkedList<ListingCart>();
    private View rootView;
    private ListView listView;
    private TextView saveTextView;
    private ProgressBar progressBar;
    /**
     * Replaced on every text change and cancelled in onDestroyView.
     */
    private Timer timer;


    /**
     * The bundle is read in onCreate: "listing_ids" is required, and a missing "contact_id" leaves
     * contactId null, which selects the non-contact endpoint.
     */
    public static CartsDialogFragment newInstance(Bundle args) {
        CartsDialogFragment dFrag = new CartsDialogFragment();
        dFrag.setArguments(args);
        return dFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listingIds = getArguments().getStringArrayList("listing_ids");
        contactId = getArguments().getString("contact_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MainActivity activity = FlexMlsApplication.getInstance().getMainActivity();

        rootView = activity.getLayoutInflater().inflate(R.layout.filterable_collections_list_dialog, null);

        TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
        saveTextView = (TextView) rootView.findViewById(R.id.save);


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The checked rows are read before dismiss, while the list view still exists; the requests
        // complete asynchronously after the dialog has closed.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListingsToCarts();
                dismiss();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Tapping this header closes the dialog and opens the new-collection dialog with the same
        // listing ids and contact id, instead of adding to an existing cart.
        TextView headerView = (TextView) activity.getLayoutInflater().inflate(R.layout.add_new_collection, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogHelper.getInstance().showSaveCollectionWithNameDialog(listingIds, contactId);
            }
        });

        initListView(headerView);
        initSearchEditText();

        Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        return dialog;
    }

    private void initListView(View headerView) {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // The header occupies list position 0, so the first cart is at position 1;
        // ListView.getItemAtPosition already applies this offset.
        listView.addHeaderView(headerView);
        // Several carts can be checked; the checked set is only read when save is pressed.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setSelector(R.drawable.pressed_flexmls);
        cartsAdapter = new CartsAdapter(getActivity(), R.layout.list_item_checkable, contactId);
        cartsAdapter.setProgressBar(progressBar);
        listView.setAdapter(cartsAdapter);
        listView.setOnScrollListener(cartsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ListingCart itemAtPosition = (ListingCart) parent.getItemAtPosition(position);
                // Any row tap enables save and nothing here disables it, so unchecking every row
                // leaves save enabled; it then sends no requests.
                saveTextView.setEnabled(true);
            }
        });

        cartsAdapter.performFirstFetchIfNecessary();
    }

    private void saveListingsToCarts() {
        updateCheckedListingCarts();
        for(ListingCart collection : listingCarts) {
            addListingsToCart(listingIds, collection);
        }
    }

    /**
     * SparseBooleanArray keeps positions that were unchecked again with a false value. Example:
     * check rows 2 and 3, then uncheck 2, giving {2:false, 3:true}; only the cart at position 3 is
     * collected.
     */
    private void updateCheckedListingCarts() {
        listingCarts.clear();

        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

        for (int i = 0; i < checkedItemPositions.size(); i++) {
            Boolean isChecked = checkedItemPositions.valueAt(i);
            if (isChecked) {
                listingCarts.add((ListingCart) listView.getItemAtPosition(checkedItemPositions.keyAt(i)));
            }
        }
    }

    /**
     * Sends one request per cart with the body {"ListingIds": listingIds}, so every cart receives
     * the same full id list. A non-null contactId routes the request to addToCartForContact with
     * that contact; otherwise addToCart is used with only the cart id. Failures on either path go
     * to ApiUtil's handler.
     */
    private void addListingsToCart(final List<String> listingIds, final ListingCart cart) {

        SparkRequest<Map<String, List<String>>> addListingToCartRequest = new SparkRequest<Map<String, List<String>>>();

        Map<String, List<String>> listingIdsRequestMap = new HashMap<String, List<String>>();

        listingIdsRequestMap.put("ListingIds",listingIds);
        addListingToCartRequest.setData(listingIdsRequestMap);

        if (contactId != null) {
            FlexMlsServiceFactory.instance().getEmissaryApiService().addToCartForContact(
                    addListingToCartRequest,
                    contactId,
                    cart.getId(),
                    new Callback<SparkResponse>() {
                        @Override
                        public void success(SparkResponse listingCartSparkResponse, Response response) {
                            onSuccess(listingIds, cart);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                        }
                    });

        } else {
            FlexMlsServiceFactory.instance().getEmissaryApiService().addToCart(
                    addListingToCartRequest,
                    cart.getId(),
                    new Callback<SparkResponse>() {
                        @Override
                        public void success(SparkResponse sparkResponse, Response response) {
                            onSuccess(listingIds, cart);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
                        }
                    });
        }
    }

    /**
     * Both success callbacks land here; the arguments are unused. With three carts checked and all
     * requests succeeding, the toast is shown three times.
     */
    private void onSuccess(List<String> listingIds, ListingCart cart) {
        UiUtils.showToast(R.string.add_to_collection_success);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending timer task from running after the view is gone; nulling the
        // field lets the next afterTextChanged skip the cancel step.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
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
                // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created
                // on each change. Cancelling the old one drops its pending task, which leaves only
                // the last edit within 1000 ms with a live task.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //TODO: implement search functionality
                    }
                }, SEARCH_DELAY_MILLIS);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is shown when the field gains focus and hidden when it loses focus.
                if (hasFocus) {
                    GeneralUtil.showKeyboard(getActivity(), v, InputMethodManager.SHOW_FORCED, false);
                } else {
                    // The input method service is taken from the view's context and hidden using
                    // the view's window token.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }
}
