/*
 * Presents search criteria in a dialog over a results screen and shows a running count of matching
 * listings as the user edits them. newInstance packs the tab ordinal and a location holder into
 * the arguments. onCreateView binds the views and wires the handlers, then init picks the
 * ViewResultsHelper for that tab and builds the criteria rows. Every change to locations,
 * statuses, property types or added fields runs search(), which asks the API for a count and
 * updates the bar. Touching the location field hides the main layout in favour of suggestion lists
 * from the location service, and picking a suggestion adds a bubble and returns to the main
 * layout. Two location holders are in play: bubbles are redrawn from the fragment's own holder,
 * while selections are added to and counted from the helper's holder.
 */
package com.rentalio.flexmls.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.ApiUtil;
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
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.common.EditRadiusDialogFragment;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.common.LocationItemHolderProperty;
import com.rentalio.flexmls.common.ViewPadding;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.CallbackOkCancel;
import com.rentalio.flexmls.util.EditTextWithDummy;
import com.rentalio.flexmls.util.FlowLayout;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFilterFragment extends DialogFragment implements OnClickListener, LocationItemHolderProperty {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(SearchFilterFragment.class);

    /**
     * Passed to the OK/Cancel dialog as its request code and matched again in onActivityResult, so
     * only that dialog's answer can reset the filter.
     */
    private final static int REQUEST_CODE_CONFIRM_RESET = 50;

    /**
     * Read from the arguments in onCreate and replaced by setLocationItemHolder or
     * resetFilterView. initSelectedLocations draws one bubble for each item it holds.
     */
    private LocationItemHolder locationItemHolder;
    private View rootView;
    private EditTextWithDummy selectLocationsEditText;
    private EditText.OnFocusChangeListener selectLocationsEditTextFocusChangeListener;
    private FlowLayout selectedLocationsLayout;
    private TextView selectLocationsCancelButton;
    private LinearLayout mainLayout;
    private TextView propertyStatusesTextView;
    private LinearLayout propertyStatusLayout;
    private TextView propertyTypesTextView;
    private LinearLayout propertyTypeLayout;
    private LinearLayout detailsLayout;
    private ViewResultsHelper viewResultsHelper;
    private LinearLayout addedDetailsLayout;
    private LinearLayout locationOptionsLayout;
    private LinearLayout popularLayout;
    private ProgressBar popularProgressBar;
    private LinearLayout locationFilterLayout;
    private ProgressBar locationFilterProgressBar;
    /**
     * Stays null until hideMainLayout first runs. getLocations and the browse dialog send whatever
     * value it has at that moment.
     */
    private String propertyTypesSearchParam;
    private TextWatcher selectLocationsEditTextWatcher;
    private TextView closeTextView;
    private TextView resetFilterTextView;
    private ResultsCountBarHelper resultsCountBarHelper;

    /**
     * The target fragment set here is cast back to ResultsFragment in returnToResults, so the
     * caller must pass a ResultsFragment. The tab is stored as its ordinal and turned back into a
     * MainNavTab with values()[ordinal] in init.
     */
    public static SearchFilterFragment newInstance(ResultsFragment resultsFragment, LocationItemHolder locationItemHolder) {
        SearchFilterFragment f = new SearchFilterFragment();
        Bundle args = new Bundle();
        MainNavTab tab = resultsFragment.getBackStackEntry().getTab();
        args.putInt("args_key_tab_ordinal", tab.ordinal());
        args.putParcelable("args_key_location_item_holder", locationItemHolder);
        f.setArguments(args);
        f.setTargetFragment(resultsFragment, 0);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView. init, initSelectedLocations and the browse dialog all read
        // this holder, so it must be set here first.
        locationItemHolder = getArguments().getParcelable("args_key_location_item_holder");

        // Starts the host activity's window with the soft keyboard hidden. This applies to the
        // activity's window, not to the dialog's window set up in onCreateDialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_filter, container, false);

        // The whole setup is skipped when inflation returns null, in which case null is returned
        // as the view.
        if (rootView != null) {


            selectLocationsEditText = (EditTextWithDummy) rootView.findViewById(R.id.select_locations_edit_text_with_dummy);
            View dummyView = rootView.findViewById(R.id.dummy_view);
            // The edit text is handed a sibling view from the same layout. The focus request below
            // targets that view instead of the location field itself.
            selectLocationsEditText.setDummyView(dummyView);

            // The listener does nothing, but it is kept in a field and attached, so the field
            // already has a focus listener in place.
            selectLocationsEditTextFocusChangeListener = new EditText.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            };

            selectLocationsEditText.setOnFocusChangeListener(selectLocationsEditTextFocusChangeListener);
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
            // Handlers are wired before init() because init attaches further listeners and draws
            // bubbles. init() must run before search(), because search() uses viewResultsHelper
            // and resultsCountBarHelper, both of which init() creates.
            initEventHandlers();

            init();
            search();
        }

        return rootView;
    }

    /**
     * Shows the progress bar and queries only the listings count for the helper's current search
     * filter. On success the total row count is taken from the pagination, stored on the helper,
     * shown in the bar, and the bar stops spinning. Each call sends its own request, and the bar
     * shows whichever reply arrives last.
     */
    private void search() {
        resultsCountBarHelper.setProgressBarVisible(true);
        ApiUtil.getInstance().queryForListingsCount(viewResultsHelper.getSearchFilter(), new Callback<SparkResponse<Listing>>() {
            @Override
            public void success(SparkResponse<Listing> listingSparkResponse, Response response) {
                int listingsCount = listingSparkResponse.getResponseData().getPagination().getTotalRows();
                viewResultsHelper.setListingsCount(listingsCount);
                resultsCountBarHelper.updateResultsBar(listingsCount);
                resultsCountBarHelper.setProgressBarVisible(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed request shows a count of zero rather than leaving the previous number,
                // and it still hides the progress bar.
                resultsCountBarHelper.updateResultsBar(0);
                resultsCountBarHelper.setProgressBarVisible(false);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog from the app's dialog theme without a title bar.
        // SOFT_INPUT_ADJUST_RESIZE lets the dialog window shrink when the keyboard opens while the
        // location field is in use.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The intent's type is checked before the request code, so a FilterFieldIntent is handled
        // whatever request code it arrives with. The reset branch is reached only for other
        // intents.
        if (intent instanceof AddFilterFieldFragment.FilterFieldIntent) {
            AddFilterFieldFragment.FilterFieldIntent filterFieldIntent = (AddFilterFieldFragment.FilterFieldIntent) intent;
            List<Field> selectedFields = filterFieldIntent.getSelectedFields();
            // A null or empty field selection adds no rows and sends no count query. Each new row
            // reruns search() whenever its value changes.
            if (selectedFields != null && !selectedFields.isEmpty()) {
                int padding16dp = GeneralUtil.dpToPx(16);
                viewResultsHelper.addCriteria(getActivity().getLayoutInflater(), addedDetailsLayout, new ViewPadding(padding16dp, 0, padding16dp, 0), selectedFields, new OnFieldChangedListener() {
                    @Override
                    public void onFieldChanged() {
                        search();
                    }
                });
                search();
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_RESET) {
            switch (resultCode) {
                // Only result code 100 from the confirmation dialog resets the filter. Any other
                // code leaves every criterion as it was.
                case 100:
                    resetFilterView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the count. It also closes any open location search, which clears
        // the query text and the suggestion list.
        search();
        showMainLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, its bubbles are rebuilt from the fragment's own
        // holder, the main layout is restored and the count is refreshed. Hiding the fragment does
        // nothing here.
        if (!hidden) {
            initSelectedLocations();
            showMainLayout();
            search();
        }
    }

    private void init() {

        // Turns the ordinal stored by newInstance back into a tab and takes the shared helper for
        // that tab from the factory. All selections live in that helper, not in this fragment.
        MainNavTab tab = MainNavTab.values()[getArguments().getInt("args_key_tab_ordinal")];

        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForTab(tab);

        initBasics();

        int padding16dp = GeneralUtil.dpToPx(16);
        // Rebuilds rows for fields already added to the helper into addedDetailsLayout. The fixed
        // detail rows go into detailsLayout below. Both get 16dp horizontal padding, and both
        // rerun the count when a value changes.
        viewResultsHelper.initAddedCriteria(getActivity().getLayoutInflater(), addedDetailsLayout, new ViewPadding(padding16dp, 0, padding16dp, 0), viewResultsHelper.getSelectedPropertyTypes(), new OnFieldChangedListener() {
            @Override
            public void onFieldChanged() {
                search();
            }
        });
        viewResultsHelper.addDetailViews(getActivity().getLayoutInflater(), detailsLayout, new ViewPadding(padding16dp, 0, padding16dp, 0), viewResultsHelper.getSelectedPropertyTypes(), new OnFieldChangedListener() {
            @Override
            public void onFieldChanged() {
                search();
            }
        });

        resultsCountBarHelper = new ResultsCountBarHelper(rootView);

        // The "add filter field" row is inflated separately and appended after the detail views.
        // Its click reaches this fragment's onClick under the id add_filter_field_layout.
        ViewGroup addFilterFieldLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.add_filter_field_layout, detailsLayout, false);
        LinearLayout addFilterFieldButton = (LinearLayout) addFilterFieldLayout.findViewById(R.id.add_filter_field_layout);
        addFilterFieldButton.setOnClickListener(this);
        detailsLayout.addView(addFilterFieldLayout);

        Button viewListings = (Button) rootView.findViewById(R.id.view_listings_button);
        viewListings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToResults();
            }
        });

        initSelectedLocations();
    }

    /**
     * Fills the status and property type summaries from the helper's current selection. It also
     * routes clicks on both rows to onClick, which opens the matching dialogs.
     */
    private void initBasics() {
        propertyStatusesTextView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
        propertyStatusLayout.setOnClickListener(this);

        propertyTypesTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(viewResultsHelper.getSelectedPropertyTypes()));
        propertyTypeLayout.setOnClickListener(this);
    }

    private void initSelectedLocations() {
        // Clears every bubble before redrawing them from the fragment's holder, so repeated calls
        // do not leave duplicates. Each addSelectedLocationView call inside the loop also sends
        // its own count query.
        selectedLocationsLayout.removeAllViews();
        for (LocationItem locationItem : locationItemHolder.getLocationItems()) {
            addSelectedLocationView(locationItem);
        }
        selectedLocationsLayout.invalidate();
        toggleSelectedLocationsLayout();
    }

    private void initEventHandlers() {

        selectLocationsEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMainLayout();
            }
        });

        // Returning false lets the touch carry on to the edit text's normal handling after the
        // main layout is hidden and focus is requested.
        selectLocationsEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideMainLayout();
                selectLocationsEditText.requestFocus();
                return false;
            }
        });

        selectLocationsEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke sends a location request for the whole current text. Replies to
                // older text are dropped in getLocations, because they no longer match the field.
                getLocations(selectLocationsEditText.getText().toString());
                String locationQuery = selectLocationsEditText.getText().toString();
                // Non-empty text shows the filtered list with its progress bar running, and
                // updateLocationsView hides the bar when results arrive. Empty text goes back to
                // the option list, which holds the popular locations.
                if (locationQuery.length() > 0) {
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

        selectLocationsEditText.addTextChangedListener(selectLocationsEditTextWatcher);

        selectLocationsCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMainLayout();
            }
        });

        TextView myLocationTextView = (TextView) rootView.findViewById(R.id.my_location_text_view);
        myLocationTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationItemExt currentLocationItem = new LocationItemExt();
                // The field display value is set to a fixed literal for the current-location item.
                // It is set whether or not a location fix exists.
                currentLocationItem.setFieldDisplayValue("LocationItemNameRadius");
                Location lastLocation = FlexMlsApplication.getInstance().getLocationHelper().getLastLocation();
                // With no last known location, nothing is added and a "location unavailable"
                // dialog is shown instead.
                if (lastLocation != null) {
                    currentLocationItem.setLatitude(lastLocation.getLatitude());
                    currentLocationItem.setLongitude(lastLocation.getLongitude());
                    currentLocationItem.setDistanceUnit(C.DEFAULT_RADIUS_UNIT);
                    currentLocationItem.setRadius(C.DEFAULT_RADIUS_QUANTITY);
                    // The bubble text is the radius followed by the unit with a space between
                    // them. For example, radius 5 with unit "mi" would read "5 mi".
                    currentLocationItem.setDisplayValue(String.format("%s %s", currentLocationItem.getRadius(), currentLocationItem.getDistanceUnit()));
                    // The item goes into the helper's holder, so the count query sees the new
                    // radius.
                    viewResultsHelper.getLocationItemHolder().add(currentLocationItem);
                    search();
                    addSelectedLocationView(currentLocationItem);
                    showMainLayout();
                } else {
                    DialogHelper.getInstance().showSimpleDialogFragment(getString(R.string.location_unavailable_title), getString(R.string.location_unavailable_message), getActivity());
                }
            }
        });

        TextView browseTextView = (TextView) rootView.findViewById(R.id.browse_text_view);
        browseTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMainLayout();
                // The main layout is restored before the browse dialog opens. This fragment is
                // passed to the dialog together with the fragment's holder and the property-type
                // parameter saved by hideMainLayout.
                DialogHelper.getInstance().showBrowseLocationsDialog(SearchFilterFragment.this, locationItemHolder, propertyTypesSearchParam);
            }
        });

        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToResults();
            }
        });

        resetFilterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is reset here. The dialog's answer returns through onActivityResult with
                // REQUEST_CODE_CONFIRM_RESET.
                DialogHelper.getInstance().showOkCancelDialog(getString(R.string.clear_filter_confirmation_message), getString(R.string.clear), SearchFilterFragment.this, REQUEST_CODE_CONFIRM_RESET);
            }
        });

    }

    private void returnToResults() {
        // Calls the keyboard helper with false, using the close view, before leaving.
        GeneralUtil.showKeyboard(getActivity(), closeTextView, 0, false);
        ResultsFragment resultsFragment = (ResultsFragment) getTargetFragment();
        // The results fragment is told that the filter dialog closed before this dialog is
        // dismissed.
        resultsFragment.filterDialogClosed();
        dismiss();
    }

    private void addSelectedLocationView(final LocationItem locationItem) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final TextView bubbleTextView;
        // The kind of bubble is chosen by the item type. A LocationItemExt with no shape gets an
        // editable radius bubble. One with a shape gets a draw bubble with no click handler. Any
        // other item gets a plain bubble that removes itself when tapped.
        if (locationItem instanceof LocationItemExt && ((LocationItemExt) locationItem).getShape() == null) {
            bubbleTextView = (TextView) inflater.inflate(R.layout.bubble_text_view_radius, null);
            bubbleTextView.setText(locationItem.getDisplayValue());
            bubbleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView clickedTextView = (TextView) v;
                    // The callback edits the same LocationItemExt that is shown in the bubble. On
                    // OK the bubble text is re-read from the item and the count is refreshed. On
                    // delete the item is removed from the helper and the bubble is removed from
                    // the layout.
                    EditRadiusDialogFragment f = EditRadiusDialogFragment.newInstance(getActivity(), (LocationItemExt) locationItem, new EditRadiusDialogFragment.Callback() {
                        @Override
                        public void ok() {
                            clickedTextView.setText(locationItem.getDisplayValue());
                            search();
                        }

                        @Override
                        public void cancel() {
                            //No code required
                        }

                        @Override
                        public void delete() {
                            viewResultsHelper.removeSelectedLocation(locationItem);
                            search();
                            selectedLocationsLayout.removeView(clickedTextView);
                        }
                    });
                    f.show(getFragmentManager(), "editRadiusDialog");
                }
            });
        } else if (locationItem instanceof LocationItemExt && ((LocationItemExt) locationItem).getShape() != null) {
            bubbleTextView = (TextView) inflater.inflate(R.layout.bubble_text_view_draw, null);
            bubbleTextView.setText(locationItem.getDisplayValue());
        } else {
            bubbleTextView = (TextView) inflater.inflate(R.layout.bubble_text_view, null);
            bubbleTextView.setText(locationItem.getDisplayValue());
            bubbleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a plain bubble removes its item from the helper, refreshes the count
                    // and removes the bubble. The layout is then hidden once the helper's holder
                    // is empty.
                    viewResultsHelper.removeSelectedLocation(locationItem);
                    search();
                    selectedLocationsLayout.removeView(v);
                    toggleSelectedLocationsLayout();
                }
            });
        }
        // Visibility is decided before the bubble is added, from the helper's holder and not from
        // the number of bubbles in the layout. Adding a bubble always triggers another count
        // query.
        toggleSelectedLocationsLayout();
        selectedLocationsLayout.addView(bubbleTextView);
        search();
    }

    private void toggleSelectedLocationsLayout() {
        // The layout is shown only while the helper's holder has at least one item. Bubbles drawn
        // from the fragment's own holder do not affect this check.
        boolean hasVisibleView = viewResultsHelper.getLocationItemHolder().getLocationItems().size() > 0;
        if (hasVisibleView) {
            selectedLocationsLayout.setVisibility(View.VISIBLE);
        } else {
            selectedLocationsLayout.setVisibility(View.GONE);
        }
    }

    private void showMainLayout() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard with HIDE_NOT_ALWAYS, so a keyboard the user opened on purpose may
        // stay up.
        inputMethodManager.hideSoftInputFromWindow(selectLocationsEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        selectLocationsCancelButton.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        locationOptionsLayout.setVisibility(View.GONE);
        locationFilterLayout.setVisibility(View.GONE);
        // Suggestion rows are removed so that stale results do not show the next time the location
        // search opens.
        locationFilterLayout.removeAllViews();
        // The watcher is detached while the text is cleared. Otherwise onTextChanged would fire
        // for the empty text, request the popular list and show the options layout again.
        selectLocationsEditText.removeTextChangedListener(selectLocationsEditTextWatcher);
        selectLocationsEditText.setText("");
        selectLocationsEditText.addTextChangedListener(selectLocationsEditTextWatcher);
    }

    private void hideMainLayout() {
        // The current property types are saved before loading suggestions. Both the request below
        // and later keystrokes are limited to those types.
        propertyTypesSearchParam = viewResultsHelper.getSelectedPropertyTypesSearchParam();
        // An empty query asks for the popular locations, which getLocations routes into
        // popularLayout.
        getLocations("");
        selectLocationsCancelButton.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        locationOptionsLayout.setVisibility(View.VISIBLE);
    }

    private void getLocations(String query) {
        // Reads the account and default MLS from the application's data manager. Both must already
        // be loaded, since their ids are read without a null check.
        AccountInfo accountInfo = FlexMlsApplication.getInstance().getDataManager().getAccountInfo();
        String mlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMls().getId();
        getLocations(mlsId, accountInfo.getId(), propertyTypesSearchParam, query);
    }

    private void getLocations(String mlsId, String userId, String propertyTypes, final String location) {
        // The MLS id is wrapped as x'…' before sending, so an id of abc is sent as x'abc'.
        String mlsIdText = String.format("x'%s'", mlsId);
        FlexMlsServiceFactory.instance().getFlexMlsLocationService().getLocations(userId, mlsIdText, propertyTypes, location, new Callback<LocationResponse>() {
            @Override
            public void success(LocationResponse locationResponse, Response response) {
                // Successful replies are drawn only while the fragment is still attached. Replies
                // that report failure are passed to logFailure, which has an empty body.
                if (locationResponse.isSuccess()) {
                    if (getActivity() != null && location.equals(selectLocationsEditText.getText().toString())) {
                        // Only the response for the field's current text is drawn. The target list
                        // is chosen by the query that was sent. A non-empty query fills the filter
                        // list, and an empty one fills the popular list.
                        if (location.length() > 0) {
                            updateLocationsView(locationFilterLayout, locationResponse.getResults(), locationFilterProgressBar);
                        } else {
                            updateLocationsView(popularLayout, locationResponse.getResults(), popularProgressBar);
                        }
                    }
                } else {
                    logFailure(locationResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                logFailure(retrofitError.getMessage());
                // Transport errors are also passed to ApiUtil together with the application's main
                // activity.
                ApiUtil.getInstance().handleRetrofitError2(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
            }

            private void logFailure(String errorMessage) {
            }
        });
    }

    private void updateLocationsView(ViewGroup viewGroup, List<LocationItem> locationItems, ProgressBar progressBar) {

        // Replaces the group's rows with one pressable row per result. Each row shows the display
        // value and the field display value through the textWithParenText string resource.
        viewGroup.removeAllViews();
        for (final LocationItem item : locationItems) {
            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_item_pressable, null);
            textView.setHeight(getResources().getDimensionPixelSize(R.dimen.cellHeight));
            String text = String.format(getResources().getString(R.string.textWithParenText), item.getDisplayValue(), item.getFieldDisplayValue());
            textView.setText(text);
            viewGroup.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A location already in the helper's holder is ignored, which relies on
                    // LocationItem's equals. A new one is added, the count is refreshed, a bubble
                    // is drawn and the location search closes.
                    if (!viewResultsHelper.getLocationItemHolder().getLocationItems().contains(item)) {
                        viewResultsHelper.getLocationItemHolder().add(item);
                        search();
                        addSelectedLocationView(item);
                        showMainLayout();
                    }
                }
            });
        }

        // Hides the progress bar only after the rows are built. An empty result list still hides
        // the bar and leaves the group empty.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_layout:
                // The statuses dialog edits the helper directly. On OK only the count and the
                // summary text are refreshed, and cancel does nothing here.
                DialogHelper.getInstance().showStatusesDialog(new CallbackOkCancel() {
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
                DialogHelper.getInstance().showPropertyTypesDialog(getActivity(), viewResultsHelper.getSelectedPropertyTypes(), new DialogHelper.PropertyTypesDialogCallback() {
                    @Override
                    public void propertyTypesSelected(List<PropertyType> propertyTypes) {
                        // The new property types are stored on the helper before search(), so the
                        // count query uses them. The summary text is updated afterwards.
                        viewResultsHelper.setSelectedPropertyTypes(propertyTypes);
                        search();
                        propertyTypesTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(propertyTypes));
                    }
                });
                break;
            case R.id.add_filter_field_layout:
                // Builds the field names the add-fields dialog receives as "includes": the fields
                // already filtered by the template plus the fields already added on this screen.
                ArrayList<String> includes = new ArrayList<>();

                List<Field> filteredFields = viewResultsHelper.getSearchTemplate().getFilteredFields();
                for (Field f : filteredFields) {
                    includes.add(f.getFieldName());
                }

                List<FieldControlModel> fieldControlModels = viewResultsHelper.getAddedFieldControlModels();
                for (FieldControlModel fieldControlModel : fieldControlModels) {
                    // A boolean field group contributes every field name in its ordered list, not
                    // a single name.
                    if (fieldControlModel.isBooleanFieldGroup()) {
                        for (String fieldName : FlexMlsApplication.getInstance().getDataManager().getFieldGroup(fieldControlModel.getBooleanFieldGroupName()).getOrderedFieldNames()) {
                            includes.add(fieldName);
                        }
                    } else {
                        includes.add(fieldControlModel.getField().getFieldName());
                    }
                }

                ArrayList<String> excludes = new ArrayList<>();
                List<StandardFieldName> addFilterExcludedFieldNames = FlexMlsApplication.getInstance().getDataManager().getAddFilterExcludedFieldNames();
                for (StandardFieldName fieldName : addFilterExcludedFieldNames) {
                    // Excluded standard fields are passed by their enum constant names.
                    excludes.add(fieldName.name());
                }

                // Splits the comma-joined property type codes into a list, so "A,B" becomes [A,
                // B]. An empty parameter gives a list with one empty string. The chosen fields
                // come back through onActivityResult as a FilterFieldIntent.
                String[] propertyTypeSearchCodes = viewResultsHelper.getSelectedPropertyTypesSearchParam().split(",");
                ArrayList<String> propertyTypeList = new ArrayList<>();
                Collections.addAll(propertyTypeList, propertyTypeSearchCodes);
                DialogHelper.getInstance().showAddFieldsDialog(propertyTypeList, includes, excludes, SearchFilterFragment.this);
                break;
            default:
                break;
        }
    }

    @Override
    public LocationItemHolder getLocationItemHolder() {
        return locationItemHolder;
    }

    @Override
    public void setLocationItemHolder(LocationItemHolder locationItemHolder) {
        // Swaps in a new holder, closes any open location search and redraws every bubble from the
        // new holder.
        this.locationItemHolder = locationItemHolder;
        showMainLayout();
        initSelectedLocations();
    }

    private void resetFilterView() {
        // Moves focus to the location field before the reset starts.
        selectLocationsEditText.requestFocus();
        // The template and filter origin are read before reset() and set back right after it, so
        // both carry through the reset. Statuses and property types are then taken from that
        // template.
        SearchTemplate searchTemplate = viewResultsHelper.getSearchTemplate();

        SearchFilterOrigin searchFilterOrigin = viewResultsHelper.getFilterOrigin();

        viewResultsHelper.reset();

        viewResultsHelper.setTemplate(searchTemplate);
        viewResultsHelper.setSelectedPropertyStatusesBasedOnTemplate();
        viewResultsHelper.setSelectedPropertyTypesBasedOnTemplate();
        viewResultsHelper.setFilterOrigin(searchFilterOrigin);
        // The fragment gets an empty holder, so the redraw below removes every bubble.
        locationItemHolder = new LocationItemHolder();
        initSelectedLocations();
        // init() fetches the tab's helper again, rebuilds the criteria rows and summaries, and
        // creates a new count bar helper before the count is refreshed.
        init();
        search();
    }
}
