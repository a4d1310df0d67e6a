/*
 * Shows a searchable, multi-select list of collections (listing carts) and adds a fixed set of
 * listing ids to every checked cart, through the contact endpoints when a contact id was given. A
 * header row closes this dialog and opens SaveWithNameDialog to create a new collection instead.
 * Each edit in the search box restarts a one-second timer whose expiry asks CollectionsAdapter to
 * fetch matching carts, and onDestroyView cancels any pending timer. updateCheckedListingCarts
 * turns checked positions into ListingCart objects; both the Save-button state and the save itself
 * depend on it.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.collections.CollectionsAdapter;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CollectionChooser extends BaseDialog {

  /**
   * Quiet period after the last edit before a search fetch starts.
   */
  private static final long SEARCH_DELAY_MILLIS = 1000;

  private static final String LOG_TAG = GeneralUtil.logTagForClass(CollectionChooser.class);
  private ArrayList<String> listingIds;
  private String contactId;

  private View rootView;
  private ListView listView;
  private TextView saveTextView;
  private CollectionsAdapter collectionsAdapter;
  private ProgressBar progressBar;
  /**
   * Rebuilt from the list's checked positions on every item click and again just before saving.
   */
  private List<ListingCart> listingCarts = new LinkedList<>();
  private Timer timer;

  public static CollectionChooser newInstance(String contactId, ArrayList<String> listingIds) {
    Bundle arguments = new Bundle();
    arguments.putString("contact_id", contactId);
    arguments.putStringArrayList("listing_ids", listingIds);
    CollectionChooser fragment = new CollectionChooser();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArgs(savedInstanceState);
    if (args != null) {
      contactId = args.getString("contact_id");
      listingIds = args.getStringArrayList("listing_ids");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("contact_id", contactId);
    outState.putStringArrayList("listing_ids", listingIds);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MainActivity mainActivity = FlexMlsApplication.getInstance().getMainActivity();

    LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
    rootView = layoutInflater.inflate(R.layout.dialog_filterable_list, null);

    TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
    saveTextView = (TextView) rootView.findViewById(R.id.save);
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    saveTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saving only queues the requests and dismiss runs immediately after, so the success
        // toasts arrive after the dialog is gone.
        saveListingsToCarts();
        dismiss();
      }
    });

    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    View newCollectionView = mainActivity.getLayoutInflater().inflate(R.layout.add_new_collection, null);
    newCollectionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes this chooser before showing the naming dialog and passes on the same listing ids
        // and contact, so the new cart receives them.
        dismiss();
        SaveWithNameDialog.newInstance(BaseSaveWithNameDialog.Mode.COLLECTION, listingIds, contactId).show(getFragmentManager());
      }
    });

    initListView(newCollectionView);
    initSearchEditText();

    Dialog dialog = new Dialog(mainActivity, R.style.Theme_Flexmls_Dialog);
    // No title bar; the layout supplies its own Cancel and Save controls.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Resize mode shrinks the window when the soft keyboard opens, which keeps the list and
    // buttons visible while the user types a search.
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.setContentView(rootView);

    return dialog;
  }

  private void initListView(View view) {
    listView = (ListView) rootView.findViewById(R.id.list_view);
    // The header takes position 0, so cart rows start at position 1; getItemAtPosition below
    // resolves positions with that offset included.
    listView.addHeaderView(view);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setSelector(R.drawable.pressable_selector);
    collectionsAdapter = new CollectionsAdapter(getActivity(), R.layout.list_item_checkable, contactId);
    collectionsAdapter.setProgressBar(progressBar);
    listView.setAdapter(collectionsAdapter);
    listView.setOnScrollListener(collectionsAdapter);
    listView.setOnItemClickListener(
        new ListView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateCheckedListingCarts();
            // Save is enabled only while at least one cart is checked; for example, unchecking the
            // last checked cart empties the list and disables Save.
            saveTextView.setEnabled(!listingCarts.isEmpty());
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    collectionsAdapter.performFirstFetchIfNecessary();
  }

  @Override
  public void onDestroyView() {
    // Cancelling here stops a pending search from calling the adapter after the view is torn down.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDestroyView();
  }

  /**
   * Recomputes the checked carts so the save matches the current checks, then sends one request
   * per cart; with three carts checked, three independent calls go out and each success shows its
   * own toast.
   */
  private void saveListingsToCarts() {
    updateCheckedListingCarts();
    for (final ListingCart cart : listingCarts) {
      addListingsToCart(listingIds, cart);
    }
  }

  private void updateCheckedListingCarts() {
    listingCarts.clear();
    // Rows that were unchecked can stay in the array with value false, so each value is tested.
    // Example: checking rows 1 and 3 and then unchecking 3 leaves {1:true, 3:false}, which yields
    // one cart.
    SparseBooleanArray checked = listView.getCheckedItemPositions();
    for (int index = 0; index < checked.size(); ++index) {
      Boolean isChecked = checked.valueAt(index);
      if (isChecked) {
        // The key is a list position that counts the header, and getItemAtPosition maps it to the
        // cart with that offset included.
        listingCarts.add((ListingCart) listView.getItemAtPosition(checked.keyAt(index)));
      }
    }
  }

  private void addListingsToCart(final List<String> listingIds, final ListingCart cart) {
    // The body is a map with the single key ListingIds holding the whole id list, and the same
    // list is sent for every cart.
    SparkRequest<Map<String, List<String>>> request = new SparkRequest<Map<String, List<String>>>();
    Map<String, List<String>> data = new HashMap<>();
    data.put("ListingIds", listingIds);
    request.setData(data);
    // A null cart is logged as a data anomaly and skipped, so the other carts in the loop still
    // get their requests.
    if (cart == null) {
      FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "Null cart!");
      return;
    }
    // The contact variant sends the contact id along with the cart id; otherwise only the cart id
    // is sent.
    if (contactId != null) {
      CallExecutor.getInstance().executeCall(
          new BaseCallback<SparkResponse>(
              FlexMlsServiceFactory.instance().getEmissaryApiService()
                  .addToCartForContact(request, contactId, cart.getId())) {
            @Override
            protected void doHandleResult(SparkResponse result) {
              onSuccess(listingIds, cart);
            }
          });
    } else {
      CallExecutor.getInstance().executeCall(
          new BaseCallback<SparkResponse>(
              FlexMlsServiceFactory.instance().getEmissaryApiService()
                  .addToCart(request, cart.getId())) {
            @Override
            protected void doHandleResult(SparkResponse result) {
              onSuccess(listingIds, cart);
            }
          });
    }

  }

  /**
   * Neither argument is used; each successful cart shows the same toast.
   */
  private void onSuccess(List<String> listingIds, ListingCart cart) {
    // toast
    UiUtil.showToast(R.string.add_to_collection_success);
  }

  private void initSearchEditText() {
    EditText editText = (EditText) rootView.findViewById(R.id.search_edit_text);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Debounce: every change cancels the pending task and schedules a new one, so typing 'a',
        // 'ab', 'abc' within a second produces a single fetch, for 'abc'.
        if (timer != null) {
          timer.cancel();
          timer.purge();
        }
        // A new Timer is needed because a cancelled java.util.Timer rejects further schedule
        // calls.
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer's background thread, not the UI thread; the Editable is read when
            // the task fires and is trimmed, so '  abc ' searches for 'abc'.
            collectionsAdapter.fetchData(s.toString().trim());
          }
        }, SEARCH_DELAY_MILLIS);
      }
    });

    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        UiUtil.showKeyboard(
            getActivity(),
            getActivity().getCurrentFocus(),
            InputMethodManager.SHOW_FORCED,
            false);
      }
    });

  }
}
