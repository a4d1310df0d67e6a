/*
 * Runs a full-screen filter dialog over a listing search and keeps its controls bound to a
 * ViewResultsHelper chosen by the results origin. The controls cover property status, property
 * type, open-house and tour days, detail and added fields, and selected locations. After each
 * change it asks the API for a listing count so the results bar shows how many listings match.
 * Typing in or touching the location box swaps the main layout for a location picker fed by the
 * location service, and picking a location adds a bubble to the selected-locations flow layout.
 * Child dialogs report back through onFragmentResult, and closing the dialog passes an OK result
 * to the target fragment.
 */
package com.rentalio.flexmls.results;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.api.LocationResponse;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.common.BrowseLocationsFragment;
import com.rentalio.flexmls.common.EditRadiusDialogFragment;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.common.LocationItemHolderProperty;
import com.rentalio.flexmls.common.ViewPadding;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.events.GetAgentEvent;
import com.rentalio.flexmls.filter.AgentFieldControlModel;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.search.AddFilterFieldFragment;
import com.rentalio.flexmls.search.C;
import com.rentalio.flexmls.search.ResultsCountBarHelper;
import com.rentalio.flexmls.ui.CallbackOkCancel;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.FlowLayout;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.OkCancelDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;
import com.rentalio.flexmls.util.TaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements LocationItemHolderProperty through getLocationItemHolder and setLocationItemHolder,
 * and passes itself as that property to BrowseLocationsFragment. It also receives results from
 * AddFilterFieldFragment and OkCancelDialog as a FragmentResultListener.
 */
public class ResultsFilterFragment extends FullScreenDialog implements View.OnClickListener, LocationItemHolderProperty, FragmentResultListener {
  private static final String LOG_TAG = GeneralUtil.logTagForClass(ResultsFilterFragment.class);
  /**
   * Getting location item holder (locationItemHolder) from fragment parameters required.
   */
  private LocationItemHolder locationItemHolder;
  /**
   * Chooses which ViewResultsHelper the factory returns in init. It is carried as its enum ordinal
   * in both the arguments and the saved state.
   */
  private ResultsOrigin resultsOrigin;
  private View rootView;
  private LayoutInflater layoutInflater;
  private LinearLayout propertyStatusLayout;
  private TextView propertyStatusesTextView;
  private LinearLayout propertyTypeLayout;
  private TextView propertyTypesTextView;
  private LinearLayout addedDetailsLayout;
  private LinearLayout detailsLayout;
  private LinearLayout locationOptionsLayout;
  private LinearLayout locationFilterLayout;
  private ProgressBar locationFilterProgressBar;
  private LinearLayout popularLayout;
  private ProgressBar popularProgressBar;
  private TextView selectLocationsCancelButton;
  private EditTextWithDummy selectLocationsEditText;
  private FlowLayout selectedLocationsLayout;
  /**
   * Captured from the helper in hideMainLayout and sent with every location query and to
   * BrowseLocationsFragment. It stays null until the location picker has been opened once.
   */
  private String propertyTypesSearchParam;
  /**
   * Kept in a field so showMainLayout can detach it while clearing the box and attach it again
   * afterwards.
   */
  private TextWatcher selectLocationsEditTextWatcher;
  private LinearLayout mainLayout;
  private ResultsCountBarHelper resultsCountBarHelper;
  private ViewResultsHelper viewResultsHelper;
  private TextView closeTextView;
  private TextView resetFilterTextView;
  /**
   * Each location request takes the next value as its id, and only the response whose id still
   * equals this counter may touch the views. For example, typing two letters sends requests 1 and
   * 2; if request 1 answers last, it is dropped.
   */
  private int locationsRequestCount;

  /**
   * The origin is stored as its ordinal, and onCreate maps it back with ResultsOrigin.values(), so
   * the enum order must stay stable for saved states to read back correctly.
   */
  public static ResultsFilterFragment newInstance(LocationItemHolder locationItemHolder, ResultsOrigin resultsOrigin) {
    ResultsFilterFragment resultsFilterFragment = new ResultsFilterFragment();
    Bundle args = new Bundle();
    args.putParcelable("args_key_location_item_holder", locationItemHolder);
    args.putInt("results_origin", resultsOrigin.ordinal());
    resultsFilterFragment.setArguments(args);
    return resultsFilterFragment;
  }

  /**
   * A RESULTS_VIEW_EXIT event closes this dialog, and every other event is passed to the
   * superclass handler.
   */
  @Subscribe
  @Override
  public void onEvent(BusEvent busEvent) {
    if (BusEvent.RESULTS_VIEW_EXIT == busEvent) {
      dismiss();
    } else {
      super.onEvent(busEvent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // newInstance and onSaveInstanceState write the same two keys, so whichever bundle getArgs
    // hands back can be read the same way.
    final Bundle args = getArgs(savedInstanceState);
    if (args != null) {
      locationItemHolder = args.getParcelable("args_key_location_item_holder");
      resultsOrigin = ResultsOrigin.values()[args.getInt("results_origin")];
    }
    // Keeps the soft keyboard hidden when the window first appears.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Back is routed to returnToResults instead of the default cancel, so pressing it also
    // notifies the target fragment with OK.
    return new Dialog(getActivity(), getTheme()){
      @Override
      public void onBackPressed() {
        // Return to Results
        returnToResults();
      }
    };
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("args_key_location_item_holder", locationItemHolder);
    outState.putInt("results_origin", resultsOrigin.ordinal());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.layoutInflater = inflater;
    rootView = inflater.inflate(R.layout.search_filter, container, false);

    if (rootView != null) {
      selectLocationsEditText = (EditTextWithDummy) rootView.findViewById(R.id.select_locations_edit_text_with_dummy);
      // The box starts with focus on its dummy view, and a touch or click later moves focus into
      // the box and opens the picker.
      selectLocationsEditText.setDummyView(rootView.findViewById(R.id.dummy_view));
      selectLocationsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
      });
      selectLocationsEditText.requestDummyViewFocus();
      selectLocationsCancelButton = (TextView) rootView.findViewById(R.id.select_locations_cancel_button);
      selectedLocationsLayout = (FlowLayout) rootView.findViewById(R.id.selected_locations_layout);
      mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
      propertyStatusLayout = (LinearLayout) rootView.findViewById(R.id.status_layout);
      propertyStatusesTextView = (TextView) rootView.findViewById(R.id.status);
      propertyTypeLayout = (LinearLayout) rootView.findViewById(R.id.property_type_layout);
      propertyTypesTextView = (TextView) rootView.findViewById(R.id.property_type);
      detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);
      addedDetailsLayout = (LinearLayout) rootView.findViewById(R.id.added_details_layout);
      locationOptionsLayout = (LinearLayout) rootView.findViewById(R.id.location_options_layout);
      popularLayout = (LinearLayout) rootView.findViewById(R.id.popular_layout);
      popularProgressBar = (ProgressBar) rootView.findViewById(R.id.popular_progress_bar);
      locationFilterLayout = (LinearLayout) rootView.findViewById(R.id.location_filter_layout);
      locationFilterProgressBar = (ProgressBar) rootView.findViewById(R.id.location_filter_progress_bar);
      closeTextView = (TextView) rootView.findViewById(R.id.close);
      resetFilterTextView = (TextView) rootView.findViewById(R.id.reset);

      // The order matters here. initEventHandlers creates the text watcher that showMainLayout
      // attaches, and init creates viewResultsHelper and resultsCountBarHelper, which search
      // needs.
      initEventHandlers();
      init();
      search();
      showMainLayout();
    }

    return rootView;
  }

  /**
   * Shows the count spinner and queries only the listing count for the helper's current search
   * filter. On success the total is stored in the helper and shown in the bar.
   */
  private void search() {
    resultsCountBarHelper.setProgressBarVisible(true);
    ApiUtil.getInstance().queryForListingsCount(viewResultsHelper.getSearchFilter(), new BaseCallback<SparkResponse<Listing>>() {
          @Override
          protected void doHandleResult(SparkResponse<Listing> response) {
            // The total comes from the pagination block of the response, so no listing rows are
            // needed to produce the count.
            int numResults = response.getResponseData().getPagination().getTotalRows();
            viewResultsHelper.setListingsCount(numResults);
            resultsCountBarHelper.updateResultsBar(numResults);
            resultsCountBarHelper.setProgressBarVisible(false);
          }

          @Override
          protected void callFailed(Throwable t) {
            // A failed call shows a count of 0 rather than leaving the previous number on screen.
            resultsCountBarHelper.updateResultsBar(0);
            resultsCountBarHelper.setProgressBarVisible(false);
          }
        }
    );
  }

  @Override
  public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
    // A result can arrive after the activity has finished or detached, so it is logged as a
    // dead-activity event and dropped.
    if (getActivity() == null || getActivity().isFinishing()) {
      FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "ResultsFilterFragment.onFragmentResult()");
      return;
    }
    switch (requestCode) {
      // onClick disables the add-filter button when it opens the picker, so it is re-enabled here
      // before the result is checked, whether or not fields were chosen.
      case ADD_FILTER_FIELD:
        // Re-enable button
        rootView.findViewById(R.id.add_filter_field_button).setEnabled(true);

        // Check for cancel result
        if (ResultCode.CANCEL == resultCode) {
          return;
        }

        // Process field selections
        AddFilterFieldFragment.FilterFieldIntent filterFieldIntent = (AddFilterFieldFragment.FilterFieldIntent) data;
        List<Field> selectedFields = filterFieldIntent.getSelectedFields();
        if (selectedFields != null && !selectedFields.isEmpty()) {

          // Add as criteria views with remove buttons
          int paddingPixels = UiUtil.dpToPx(16);
          // Each new criterion view reruns the count when it changes. After the views are added,
          // the scroll view jumps to the top and one count query covers the new fields.
          viewResultsHelper.addCriteria(getActivity().getLayoutInflater(), addedDetailsLayout,
              new ViewPadding(paddingPixels, 0, paddingPixels, 0), selectedFields, new OnFieldChangedListener() {
                @Override
                public void onFieldChanged() {
                  search();
                }
              });
          ((ScrollView) rootView.findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP);
          search();
        }
        break;
      // This result comes from the confirmation dialog opened by the reset button, and the filter
      // is reset only on OK.
      case CONFIRM_FILTER_RESET:
        if (ResultCode.OK == resultCode) {
          resetFilterView();
        }
        break;
      default:
        // Any other request code is logged as an illegal argument and otherwise ignored.
        FlurryUtil.logEvent(FlurryEvent.ILLEGAL_ARGUMENT, String.format("onFragmentResult called: %s, %s", requestCode, resultCode));
    }
  }

  // ==================== [START] Event Bus Subscriptions ====================

  @Subscribe
  public void onGetAgentEvent(GetAgentEvent event) {
    // GET_MEMBER is matched to ListAgentId and the members layout, GET_OFFICE to ListOfficeId and
    // the office layout, and any other request code returns at once.
    final HashMap<String, String> accounts = event.getAccounts();
    String memberName = null;
    final ViewGroup nameFilterLayout;
    switch(event.getRequestCode()) {
      case GET_MEMBER:
        memberName = StandardFieldName.ListAgentId.name();
        nameFilterLayout = (ViewGroup) rootView.findViewById(R.id.members_layout);
        break;
      case GET_OFFICE:
        memberName = StandardFieldName.ListOfficeId.name();
        nameFilterLayout = (ViewGroup) rootView.findViewById(R.id.office_layout);
        break;
      default:
        return;
    }
    // Both the base and the added field models are searched, and the loop returns after the first
    // model whose field name matches.
    List<FieldControlModel> fcmList = new ArrayList<FieldControlModel>();
    fcmList.addAll(viewResultsHelper.getFieldControlModels());
    fcmList.addAll(viewResultsHelper.getAddedFieldControlModels());
    for (FieldControlModel fcm : fcmList) {
      Field f = fcm.getField();
      // Any model whose field name matches ListAgentId or ListOfficeId is cast to
      // AgentFieldControlModel. The count runs once at once and again when updateAgentNames
      // completes.
      if (f != null && memberName.equals(f.getFieldName())) {
        ((AgentFieldControlModel) fcm).setAccounts(accounts);
        ((AgentFieldControlModel) fcm).updateAgentNames(layoutInflater, nameFilterLayout, new CompletionListener() {
          @Override
          public void complete(boolean isEnabled) {
            search();
          }
        });
        search();
        return;
      }
    }
  }

  // ==================== END [Event Bus Subscriptions] ====================

  private void init() {
    // Dismisses any dialog left under the "datepicker" tag before the controls are bound again.
    // init also runs from resetFilterView.
    final Fragment frag = getFragmentManager().findFragmentByTag("datepicker");
    if (frag instanceof DialogFragment) {
      ((DialogFragment) frag).dismiss();
    }
    // The helper comes from a factory singleton keyed by origin, and every control below reads and
    // writes its state through it.
    viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(resultsOrigin);
    initBasics();
    // Add additional criteria
    int paddingPixels = UiUtil.dpToPx(16);
    // Added criteria are laid out for the currently selected property types, and each change
    // reruns the count.
    viewResultsHelper.initAddedCriteria(getActivity().getLayoutInflater(), addedDetailsLayout,
        new ViewPadding(paddingPixels, 0, paddingPixels, 0), viewResultsHelper.getSelectedPropertyTypes(), new OnFieldChangedListener() {
          @Override
          public void onFieldChanged() {
            search();
          }
        });
    // Add other criteria
    viewResultsHelper.addDetailViews(getActivity().getLayoutInflater(), detailsLayout, new ViewPadding(paddingPixels, 0, paddingPixels, 0),
        viewResultsHelper.getSelectedPropertyTypes(), new OnFieldChangedListener() {
          @Override
          public void onFieldChanged() {
            search();
          }
        });
    // Created before onCreateView calls search, which updates this bar.
    resultsCountBarHelper = new ResultsCountBarHelper(rootView);
    // Add "add filter" button
    final View b = getActivity().getLayoutInflater().inflate(R.layout.button_add_filter_field, detailsLayout, false);
    b.setOnClickListener(this);
    detailsLayout.addView(b);
    // View listings button
    rootView.findViewById(R.id.view_listings_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnToResults();
      }
    });
    // Location bubbles are built last, once the helper and count bar exist, because each bubble
    // calls search.
    initSelectedLocations();
  }

  /**
   * Fills the status and type summaries from the helper and wires the two tour-style switches.
   * Each switch writes its day count back to the helper through a TaskListener.
   */
  private void initBasics() {
    propertyStatusesTextView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
    propertyStatusLayout.setOnClickListener(this);
    propertyTypesTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(viewResultsHelper.getSelectedPropertyTypes()));
    propertyTypeLayout.setOnClickListener(this);
    initTour(R.id.open_house_switch, R.id.open_house_days_layout, R.id.open_house_days_edit_text, viewResultsHelper.getOpenHouseDays(), new TaskListener<Integer>() {
      @Override
      public void finish(boolean success, Integer response) {
        viewResultsHelper.setOpenHouseDays(response);
      }
    });
    initTour(R.id.tour_switch, R.id.tour_days_layout, R.id.tour_days_edit_text, viewResultsHelper.getTourDays(), new TaskListener<Integer>() {
      @Override
      public void finish(boolean success, Integer response) {
        viewResultsHelper.setTourDays(response);
      }
    });

  }

  /**
   * Rebuilds every bubble from the fragment's own holder. Each addSelectedLocationView call also
   * runs search, so N locations send N count queries.
   */
  private void initSelectedLocations() {
    selectedLocationsLayout.removeAllViews();
    for (LocationItem locationItem : locationItemHolder.getLocationItems()) {
      addSelectedLocationView(locationItem);
    }
    selectedLocationsLayout.invalidate();
    toggleSelectedLocationsLayout();
  }

  /**
   * Shared by the open-house and tour rows. A defaultDays above 0 turns the switch on and shows
   * the value: 3 gives a checked switch, the text "3" and a visible days row. A value of 0 or less
   * turns the switch off, empties the box and hides the row.
   */
  private void initTour(int switchId, int daysLayoutId, final int daysEditTextId, int defaultDays, final TaskListener<Integer> taskListener) {
    final Switch tourSwitch = (Switch) rootView.findViewById(switchId);
    final View daysLayout = rootView.findViewById(daysLayoutId);
    final EditText daysEditText = (EditText) rootView.findViewById(daysEditTextId);
    // The initial state is set before the change and text listeners are attached, so restoring it
    // fires no applyTourDays call and no search.
    if (defaultDays > 0) {
      tourSwitch.setChecked(true);
      daysEditText.setText(String.valueOf(defaultDays));
      daysLayout.setVisibility(View.VISIBLE);
    } else {
      tourSwitch.setChecked(false);
      daysEditText.setText("");
      daysLayout.setVisibility(View.GONE);
    }
    tourSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          if (UiUtil.isEmpty(daysEditText)) {
            // An empty box is filled with 7 when the switch turns on. That setText fires the text
            // watcher, which applies the days once, and the call below applies them again.
            daysEditText.setText(String.valueOf(7));
          }
          applyTourDays(true, daysEditTextId, taskListener);
        } else {
          applyTourDays(false, daysEditTextId, taskListener);
        }
        daysLayout.setVisibility(isChecked? View.VISIBLE: View.GONE);
      }
    });
    ((View) tourSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tourSwitch.performClick();
      }
    });
    daysEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Every edit applies the typed value as checked. Clearing the box yields 0 days.
        applyTourDays(true, daysEditTextId, taskListener);
      }
    });
  }

  /**
   * Turns the row state into a day count. Off gives 0, on with a blank box gives 0, and on with
   * "14" gives 14. The count is handed to the listener, and then the listing count is refreshed.
   */
  private void applyTourDays(boolean isChecked, int daysEditTextId, TaskListener<Integer> taskListener) {
    int days = 0;
    if (isChecked) {
      EditText daysEditText = (EditText) rootView.findViewById(daysEditTextId);
      String daysString = daysEditText.getText().toString().trim();
      if (daysString.length() > 0) {
        days = Integer.parseInt(daysString);
      }
    }
    taskListener.finish(true, days);
    search();
  }

  private void initEventHandlers() {

    selectLocationsEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideMainLayout();
      }
    });

    // Returns false so the edit text still gets its normal touch handling after the picker is
    // shown.
    selectLocationsEditText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        hideMainLayout();
        selectLocationsEditText.requestFocus();
        return false;
      }
    });

    // While the picker is open, every text change sends a location request for the current text.
    // Non-empty text shows the filtered list with its spinner, and empty text shows the location
    // options again.
    selectLocationsEditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Return if main layout is visible
        if (mainLayout.getVisibility() == View.VISIBLE) {
          return;
        }

        // Get locations
        getLocations(selectLocationsEditText.getText().toString());

        // Toggle locationFilterLayout/locationOptionsLayout
        if (selectLocationsEditText.getText().length() > 0) {
          locationOptionsLayout.setVisibility(View.GONE);
          locationFilterLayout.setVisibility(View.VISIBLE);
          locationFilterProgressBar.setVisibility(View.VISIBLE);
        } else {
          locationFilterLayout.setVisibility(View.GONE);
          locationOptionsLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };

    selectLocationsCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showMainLayout();
      }
    });

    TextView myLocationTextView = (TextView) rootView.findViewById(R.id.my_location_text_view);
    myLocationTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Get last user location
        final LocationItemExt locationItem = new LocationItemExt();
        locationItem.setFieldDisplayValue("LocationItemNameRadius");
        Location locationObj = FlexMlsApplication.getInstance().getLocationHelper().getLastLocation();
        if (locationObj != null) {
          locationItem.setLatitude(locationObj.getLatitude());
          locationItem.setLongitude(locationObj.getLongitude());
          locationItem.setDistanceUnit(C.DEFAULT_RADIUS_UNIT);
          locationItem.setRadius(C.DEFAULT_RADIUS_QUANTITY);
          locationItem.setDisplayValue(String.format("%s %s", Float.valueOf(locationItem.getRadius()), locationItem.getDistanceUnit()));
          // The item goes into the helper's holder before its bubble is added, because the
          // bubble's visibility check reads that holder. It has no shape, so it becomes an
          // editable radius bubble.
          viewResultsHelper.getLocationItemHolder().add(locationItem);
          search();
          addSelectedLocationView(locationItem);
          showMainLayout();
        } else {
          // With no last known location, nothing is added and an error dialog is shown instead.
          GenericDialog.newInstance(getString(R.string.error_title_location_unavailable), getString(R.string.error_msg_location_unavailable))
              .show(getFragmentManager());
        }
      }
    });

    TextView drawTextView = (TextView) rootView.findViewById(R.id.browse_text_view);
    drawTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showMainLayout();
        // The browse fragment gets this fragment as the LocationItemHolderProperty, the current
        // holder and the property-types parameter captured when the picker opened.
        BrowseLocationsFragment.newInstance(ResultsFilterFragment.this, locationItemHolder, propertyTypesSearchParam)
            .show(getFragmentManager());
      }
    });

    closeTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnToResults();
      }
    });

    resetFilterTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The confirmation comes back through onFragmentResult as CONFIRM_FILTER_RESET.
        OkCancelDialog.newInstance(getString(R.string.clear_filter_confirmation_message), getString(R.string.clear))
              .setTargetFragAndShow(ResultsFilterFragment.this, RequestCode.CONFIRM_FILTER_RESET.ordinal());
      }
    });
  }

  /**
   * The target request code is mapped back with RequestCode.values(), so the caller must have set
   * the target with a valid RequestCode ordinal. The data sent is null with ResultCode.OK.
   */
  private void returnToResults() {
    // Close keyboard, dismiss fragment, and notify the target fragment
    UiUtil.showKeyboard(getActivity(), closeTextView, 0, false);
    dismiss();
    final Fragment targetFragment = getTargetFragment();
    if (targetFragment instanceof FragmentResultListener) {
      ((FragmentResultListener)targetFragment).onFragmentResult(RequestCode.values()[getTargetRequestCode()], ResultCode.OK, null);
    }
  }

  /**
   * Picks one of three bubble kinds. A LocationItemExt with no shape gets a radius bubble that
   * opens the radius editor, and a shaped LocationItemExt gets a draw bubble with no click
   * handler. Any other item gets a plain bubble that removes the location when tapped.
   */
  private void addSelectedLocationView(final LocationItem locationItem) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final TextView textView;
    if (locationItem instanceof LocationItemExt && ((LocationItemExt) locationItem).getShape() == null) {
      textView = (TextView) inflater.inflate(R.layout.bubble_text_view_radius, null);
      textView.setText(locationItem.getDisplayValue());
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final TextView tv = (TextView) v;
          EditRadiusDialogFragment.newInstance(getActivity(), (LocationItemExt) locationItem, new EditRadiusDialogFragment.Callback() {
            @Override
            public void ok() {
              // After OK the bubble shows the item's updated display value, and the count is
              // refreshed for the new radius.
              tv.setText(locationItem.getDisplayValue());
              search();
            }

            @Override
            public void cancel() {
            }

            @Override
            public void delete() {
              // Delete removes the item from the helper, reruns the count, drops the bubble and
              // hides the layout if no locations are left.
              viewResultsHelper.removeSelectedLocation(locationItem);
              search();
              selectedLocationsLayout.removeView(tv);
              toggleSelectedLocationsLayout();
            }
          }).show(getFragmentManager(), "editRadiusDialog");
        }
      });
    } else if (locationItem instanceof LocationItemExt && ((LocationItemExt) locationItem).getShape() != null) {
      textView = (TextView) inflater.inflate(R.layout.bubble_text_view_draw, null);
      textView.setText(locationItem.getDisplayValue());
    } else {
      textView = (TextView) inflater.inflate(R.layout.bubble_text_view, null);
      textView.setText(locationItem.getDisplayValue());
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          viewResultsHelper.removeSelectedLocation(locationItem);
          search();
          selectedLocationsLayout.removeView(view);
          toggleSelectedLocationsLayout();
        }
      });
    }
    // The layout is toggled before the bubble is added, so callers must first put the item into
    // the helper's holder for the layout to become visible.
    toggleSelectedLocationsLayout();
    selectedLocationsLayout.addView(textView);
    search();
  }

  /**
   * Visible only while the helper's holder has at least one location, and gone when it is empty.
   */
  private void toggleSelectedLocationsLayout() {
    final boolean show = viewResultsHelper.getLocationItemHolder().getLocationItems().size() > 0;
    if (show) {
      selectedLocationsLayout.setVisibility(View.VISIBLE);
    } else {
      selectedLocationsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Returns from the picker to the filter controls, making the same showKeyboard call with false
   * that returnToResults uses to close the keyboard. The watcher is detached while the box is
   * cleared, so clearing it sends no location request.
   */
  private void showMainLayout() {
    UiUtil.showKeyboard(getActivity(), selectLocationsEditText, InputMethodManager.SHOW_FORCED, false);
    selectLocationsCancelButton.setVisibility(View.GONE);
    mainLayout.setVisibility(View.VISIBLE);
    locationOptionsLayout.setVisibility(View.GONE);
    locationFilterLayout.setVisibility(View.GONE);
    locationFilterLayout.removeAllViews();
    selectLocationsEditText.removeTextChangedListener(selectLocationsEditTextWatcher);
    selectLocationsEditText.setText("");
    selectLocationsEditText.addTextChangedListener(selectLocationsEditTextWatcher);
  }

  /**
   * Captures the property-types parameter first, so the popular-locations request made with an
   * empty filter uses the current types.
   */
  private void hideMainLayout() {
    propertyTypesSearchParam = viewResultsHelper.getSelectedPropertyTypesSearchParam();
    getLocations("");
    selectLocationsCancelButton.setVisibility(View.VISIBLE);
    mainLayout.setVisibility(View.GONE);
    locationOptionsLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Fills in the user session id and the default MLS id for the location request.
   */
  private void getLocations(final String filter) {
    String uid = FlexMlsApplication.getInstance().getDataManager().getUserSession().getId();
    String mlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId();
    getLocations(mlsId, uid, propertyTypesSearchParam, filter);
  }

  private void getLocations(String mlsIdValue, String uid, String propertyTypesSearchParam, final String filter) {
    // The MLS id is sent wrapped as x' followed by the id and a closing quote.
    String mlsId = String.format("x'%s'", mlsIdValue);
    final int requestId = ++locationsRequestCount;
    CallExecutor.getInstance().executeCall(new BaseCallback<LocationResponse>(
        FlexMlsServiceFactory.instance().getFlexMlsLocationService().getLocations(uid, mlsId, propertyTypesSearchParam, filter)) {
      @Override
      protected void doHandleResult(LocationResponse response) {
        // A response for any request but the latest is discarded, so a slow earlier query cannot
        // overwrite newer results.
        if (requestId != locationsRequestCount) {
          return;
        }
        if (response.isSuccess()) {
          // A null activity means the fragment has detached, so no views are touched.
          if (null != getActivity()) {
            // Results go to the filtered list or the popular list based on the filter the request
            // was sent with.
            if (filter.length() > 0) {
              updateLocationsView(locationFilterLayout, response.getResults(), locationFilterProgressBar);
            } else {
              updateLocationsView(popularLayout, response.getResults(), popularProgressBar);
            }
          }
        } else {
          logFailure(response.getMessage());
        }
      }

      @Override
      protected void callFailed(Throwable t) {
        logFailure(t.getMessage());
      }

      // Hides the spinner of the list this request was meant for, but only while the request is
      // still the latest and the fragment is attached.
      private void logFailure(String prefix) {
        if (requestId == locationsRequestCount && null != getActivity()) {
          (filter.length() > 0 ? locationFilterProgressBar : popularProgressBar).setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Replaces the list with one tappable row per location, each formatted with textWithParenText
   * from its display value and field display value.
   */
  private void updateLocationsView(ViewGroup layout, List<LocationItem> locationItems, ProgressBar progressBar) {
    layout.removeAllViews();
    for (final LocationItem item : locationItems) {
      TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_item_pressable, null);
      text.setHeight(getResources().getDimensionPixelSize(R.dimen.finger_tip));
      text.setText(String.format(getResources().getString(R.string.textWithParenText), item.getDisplayValue(), item.getFieldDisplayValue()));
      layout.addView(text);
      text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // An item already in the helper's holder, judged by contains, is ignored, so one
          // location cannot be selected twice. A new one is added, the count is refreshed, a
          // bubble is added and the main layout returns.
          if (!viewResultsHelper.getLocationItemHolder().getLocationItems().contains(item)) {
            viewResultsHelper.getLocationItemHolder().add(item);
            search();
            addSelectedLocationView(item);
            showMainLayout();
          }
        }
      });
    }
    // The spinner is hidden here after a successful response. On failure logFailure() hides it.
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.status_layout:
        // After OK, the count is refreshed and the status summary is read again from the helper.
        UiUtil.showStatusesDialog(new CallbackOkCancel() {
          @Override
          public void ok() {
            search();
            propertyStatusesTextView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
          }

          @Override
          public void cancel() {
          }
        }, viewResultsHelper, getActivity());
        break;
      case R.id.property_type_layout:
        UiUtil.showPropertyTypesDialog(getActivity(), viewResultsHelper.getSelectedPropertyTypes(), new UiUtil.PropertyTypesDialogCallback() {
          @Override
          public void propertyTypesSelected(List<PropertyType> selectedPropertyTypes) {
            viewResultsHelper.setSelectedPropertyTypes(selectedPropertyTypes);
            search();
            propertyTypesTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(selectedPropertyTypes));
            // The status summary is also refreshed, because it is read from the helper after the
            // new types are set.
            propertyStatusesTextView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
          }
        });
        break;
      case R.id.add_filter_field_button:
        // Populate list of added fields
        ArrayList<String> addedFieldNames = new ArrayList<String>();
        for (Field f : viewResultsHelper.getSearchTemplate().getFilteredFields()) {
          addedFieldNames.add(f.getFullyQualifiedFieldName());
        }
        for (FieldControlModel fcm : viewResultsHelper.getAddedFieldControlModels()) {
          if (fcm.isBooleanFieldGroup()) {
            FOSFieldGroup fieldGroup =
                FlexMlsApplication.getInstance().getDataManager().getFieldGroup(fcm.getBooleanFieldGroupName());
            if (fieldGroup != null) {
              for (String fieldName : fieldGroup.getOrderedFieldNames()) {
                addedFieldNames.add(fieldName);
              }
            }
          } else {
            addedFieldNames.add(fcm.getField().getFullyQualifiedFieldName());
          }
        }

        // Get fields to exclude
        ArrayList<String> excludedFieldNames = new ArrayList<String>();
        for (StandardFieldName excludeName : FlexMlsApplication.getInstance().getDataManager().getAddFilterExcludedFieldNames()) {
          excludedFieldNames.add(excludeName.name());
        }

        // Open fragment with currently-used field names so they can be updated
        String[] paramsArray = viewResultsHelper.getSelectedPropertyTypesSearchParam().split(",");
        ArrayList<String> paramsList = new ArrayList<String>();
        Collections.addAll(paramsList, paramsArray);
        AddFilterFieldFragment.newInstance(paramsList, addedFieldNames, excludedFieldNames).setTargetFragAndShow(this,
            RequestCode.ADD_FILTER_FIELD.ordinal());

        // Disable button
        v.setEnabled(false);
        break;
    }
  }

  @Override
  public LocationItemHolder getLocationItemHolder() {
    return locationItemHolder;
  }

  /**
   * Updates both the fragment's holder and the helper's holder, closes the picker and rebuilds
   * every location bubble from the new holder.
   */
  @Override
  public void setLocationItemHolder(LocationItemHolder locationItemHolder) {
    this.locationItemHolder = locationItemHolder;
    viewResultsHelper.setLocationItemHolder(locationItemHolder);
    showMainLayout();
    initSelectedLocations();
  }

  /**
   * The search template and filter origin are read before reset() and set again after it. Statuses
   * and types are then derived again from that template, and the selected MLS ids are reloaded.
   */
  private void resetFilterView() {
    selectLocationsEditText.requestFocus();
    final SearchTemplate searchTemplate = viewResultsHelper.getSearchTemplate();
    final SearchFilterOrigin filterOrigin = viewResultsHelper.getFilterOrigin();
    viewResultsHelper.reset();
    viewResultsHelper.setTemplate(searchTemplate);
    viewResultsHelper.setSelectedPropertyStatusesBasedOnTemplate();
    viewResultsHelper.setSelectedPropertyTypesBasedOnTemplate();
    viewResultsHelper.setFilterOrigin(filterOrigin);
    viewResultsHelper.setMlsIds(FlexMlsApplication.getInstance().getDataManager().getSelectedMlsIds());
    // The fragment's holder is replaced with an empty one, so the bubble layout is emptied before
    // init binds the controls again and a new count runs.
    locationItemHolder = new LocationItemHolder();
    initSelectedLocations();
    init();
    search();
  }
}
