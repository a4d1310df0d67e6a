/*
 * Hot sheet filter dialog for choosing a time frame, property types and a set of locations.
 * onCreate reads its starting values from the arguments or the saved state. onCreateView then
 * replaces the time frame and location holder with the values kept in the user's shared
 * preferences. The view switches between a main layout and a location search mode: typing starts a
 * remote location search, and tapping a result, the current location or a browse result adds a
 * bubble for it. onPause writes the filter back to preferences, and Close or View Events dismisses
 * the dialog and hands the values to the target HotSheetFragment.
 */
package com.rentalio.flexmls.hotsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.api.LocationResponse;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.common.BrowseLocationsFragment;
import com.rentalio.flexmls.common.EditRadiusDialogFragment;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.common.LocationItemHolderProperty;
import com.rentalio.flexmls.search.C;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements LocationItemHolderProperty so other fragments handed this instance can read the
 * holder or swap it; swapping through setLocationItemHolder also rebuilds the bubbles.
 */
public class HotSheetFilterFragment extends BaseDialog implements LocationItemHolderProperty {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(HotSheetFilterFragment.class);

    /**
     * Argument key for the {@link HotSheetTimeFrame} value saved so far.
     */
    private static final String ARG_KEY_HOT_SHEET_TIME_FRAME = "args_key_hot_sheet_time_frame";

    /**
     * Argument key for the ArrayList<PropertyType> instances saved so far.
     */
    private static final String ARG_KEY_PROPERTY_TYPES_LIST = "args_key_property_types_list";

    /**
     * Argument key for the {@link LocationItemHolder} saved so far.
     */
    private static final String ARG_KEY_LOCATION_ITEM_HOLDER = "args_key_location_item_holder";

    /**
     * Kept from onCreateView so addSelectedLocationView can inflate bubbles later, outside any
     * inflate callback.
     */
    private LayoutInflater layoutInflater;

    private TextView timeFrameTextView;

    private TextView propertyTypeTextView;

    private EditTextWithDummy locationsEditText;

    private TextView locationsCancelButton;

    private ViewGroup mainLayout;

    private ViewGroup locationSearchEmptyTextViewGroup;

    private ViewGroup locationResultsLayout;

    private ViewGroup selectedLocationsViewGroup;

    /**
     * True while the main layout is visible; the text watcher reads it so the empty-search hint is
     * only toggled in search mode.
     */
    private boolean mainLayoutShown;

    /**
     * Set from the arguments or saved state in onCreate, but onCreateView then overwrites it with
     * the value stored in preferences.
     */
    private HotSheetTimeFrame timeFrame;

    /**
     * Mutated in place by setPropertyTypes, so the list object passed to the target fragment is
     * the one holding the latest selection.
     */
    private List<PropertyType> propertyTypes;

    private SharedPreferences prefs;

    /**
     * Replaced, not mutated, by restoreLocationItemHolder and setLocationItemHolder, so code
     * holding an older reference will not see later changes.
     */
    private LocationItemHolder locationItemHolder;

    /**
     * Builds the dialog with its target fragment set, which returnToHotSheetFragment later casts
     * to HotSheetFragment. Property types are copied into an ArrayList because the Bundle only
     * stores parcelable lists of that type.
     */
    public static HotSheetFilterFragment newInstance(HotSheetFragment target, HotSheetTimeFrame timeFrame,
                                                     List<PropertyType> propertyTypes,
                                                     LocationItemHolder locationItemHolder) {

        HotSheetFilterFragment fragment = new HotSheetFilterFragment();
        fragment.setTargetFragment(target, 0);

        Bundle args = new Bundle();
        // Stored as an ordinal and read back with values()[i], so the order of HotSheetTimeFrame
        // constants must not change between save and restore.
        args.putInt(ARG_KEY_HOT_SHEET_TIME_FRAME, timeFrame.ordinal());
        args.putParcelableArrayList(ARG_KEY_PROPERTY_TYPES_LIST,
                new ArrayList<>(propertyTypes));
        args.putParcelable(ARG_KEY_LOCATION_ITEM_HOLDER, locationItemHolder);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the same keys as the arguments, so onCreate can read either bundle with the same code.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_KEY_HOT_SHEET_TIME_FRAME, timeFrame.ordinal());

        outState.putParcelableArrayList(ARG_KEY_PROPERTY_TYPES_LIST,
                new ArrayList<>(propertyTypes));

        outState.putParcelable(ARG_KEY_LOCATION_ITEM_HOLDER, locationItemHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state wins over the original arguments; a key missing from
        // the chosen bundle leaves that field unset.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        if (args.containsKey(ARG_KEY_HOT_SHEET_TIME_FRAME)) {
            timeFrame = HotSheetTimeFrame.values()[
                    args.getInt(ARG_KEY_HOT_SHEET_TIME_FRAME)];
        }

        if (args.containsKey(ARG_KEY_PROPERTY_TYPES_LIST)) {
            propertyTypes = args.getParcelableArrayList(ARG_KEY_PROPERTY_TYPES_LIST);
        }

        if (args.containsKey(ARG_KEY_LOCATION_ITEM_HOLDER)) {
            locationItemHolder =
                    args.getParcelable(ARG_KEY_LOCATION_ITEM_HOLDER);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;

        // Preferences are fetched here rather than in onCreate, and onPause and resetFilter depend
        // on this field being set.
        prefs = GeneralUtil.getSharedPreferencesForUser();

        // Restore saved values
        timeFrame = HotSheetTimeFrame.valueOf(prefs.getString("hot_sheet_time_frame",
                HotSheetTimeFrame.OneDay.name()));

        // Restore the location item holder
        restoreLocationItemHolder();

        // Every view lookup below sits inside the null check, while showMainLayout(true) at the
        // end still uses those views.
        View rootView = inflater.inflate(R.layout.hot_sheet_filter_fragment, container, false);

        if (rootView != null) {

            // The text watcher with the real work to be done as the user types.
            TextWatcher textWatcher = new TextWatcher() {
                // Every text change, including the clearing done by showMainLayout(true), starts a
                // new remote search. That clearing therefore also sends a search for the empty
                // string.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String searchText = locationsEditText.getText().toString();

                    // Retrieve the search results of the autocompleter.
                    fetchLocations(locationsEditText.getText().toString());

                    // Show the empty hint only while no text is entered.
                    if (!mainLayoutShown) {
                        // In main mode the hint stays hidden whatever the text; in search mode it
                        // shows only while the field is empty.
                        locationSearchEmptyTextViewGroup.setVisibility(searchText.length() == 0 ? View.VISIBLE : View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // nothing
                }

            };

            locationsEditText = (EditTextWithDummy) rootView.findViewById(R.id.select_locations_edit_text_with_dummy);
            locationsEditText.addTextChangedListener(textWatcher);
            locationsEditText.setDummyView(rootView.findViewById(R.id.dummy_view));

            locationsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // nothing
                }
            });
            // The search field gets focus as soon as the view is built, but the layout stays in
            // main mode until the field is tapped.
            locationsEditText.requestFocus();

            // Tapping the field enters search mode and searches right away with whatever text is
            // already there.
            locationsEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMainLayout(false);
                    fetchLocations(locationsEditText.getText().toString());
                }
            });

            locationsCancelButton = (TextView) rootView.findViewById(R.id.select_locations_cancel_button);
            locationsCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel goes back to main mode, which hides the keyboard and clears the
                    // search text.
                    showMainLayout(true);
                }
            });

            selectedLocationsViewGroup = (ViewGroup) rootView.findViewById(R.id.selected_locations_layout);

            TextView myLocationTextView = (TextView) rootView.findViewById(R.id.my_location_text_view);
            myLocationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a radius location around the last known device position, using the
                    // default radius and unit. Its display value joins radius and unit with a
                    // space, for example a radius of 5 and unit "mi" show as "5 mi". Unlike search
                    // results, no duplicate check is made.
                    LocationItemExt locationItemExt = new LocationItemExt();

                    locationItemExt.setFieldDisplayValue("LocationItemNameRadius");
                    Location location = FlexMlsApplication.getInstance().getLocationHelper().getLastLocation();
                    if (location != null) {
                        locationItemExt.setLatitude(location.getLatitude());
                        locationItemExt.setLongitude(location.getLongitude());
                        locationItemExt.setDistanceUnit(C.DEFAULT_RADIUS_UNIT);
                        locationItemExt.setRadius(C.DEFAULT_RADIUS_QUANTITY);
                        locationItemExt.setDisplayValue(String.format("%s %s",
                                locationItemExt.getRadius(),
                                locationItemExt.getDistanceUnit()));
                        // The bubble is added directly and showOrHideLocationsViewGroup then
                        // rebuilds the whole group from the holder, making it visible if this is
                        // the first location.
                        locationItemHolder.add(locationItemExt);
                        addSelectedLocationView(locationItemExt);
                        showMainLayout(true);
                        showOrHideLocationsViewGroup();
                    } else {
                        // With no location fix the holder is left unchanged and only an error
                        // dialog is shown.
                        GenericDialog.newInstance(
                                getString(R.string.location_unavailable_title),
                                getString(R.string.location_unavailable_message))
                                .show(getFragmentManager(), "fragment_tag_generic_error_dialog");
                    }
                }
            });

            TextView browseTextView = (TextView) rootView.findViewById(R.id.browse_text_view);
            browseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to main mode first so the search field is cleared, then opens the
                    // browser with this fragment, the current holder and the selected property
                    // type codes.
                    showMainLayout(true);
                    BrowseLocationsFragment.newInstance(HotSheetFilterFragment.this,
                            locationItemHolder, getPropertyTypeCodes()).show(getFragmentManager());
                }
            });

            mainLayout = (ViewGroup) rootView.findViewById(R.id.main_layout);

            // Set the time frame ViewGroup showing the time frame the hot sheet events
            // are limited to
            ViewGroup timeFrameLayout = (ViewGroup) rootView.findViewById(R.id.time_frame_layout);
            timeFrameTextView = (TextView) rootView.findViewById(R.id.time_frame_text_view);
            // Shows the time frame loaded from preferences above, not the one passed in the
            // arguments.
            timeFrameTextView.setText(timeFrame.getLocalizedName());
            timeFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimeFrameDialog(timeFrameTextView);
                }
            });

            ViewGroup propertyTypeLayout = (ViewGroup) rootView.findViewById(R.id.property_type_layout);
            propertyTypeTextView = (TextView) rootView.findViewById(R.id.property_type_text_view);
            propertyTypeTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(propertyTypes));
            // The dialog starts from the current property types, and its selection replaces the
            // contents of that same list.
            propertyTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UiUtil.showPropertyTypesDialog(getActivity(),
                            propertyTypes,
                            new UiUtil.PropertyTypesDialogCallback() {
                                @Override
                                public void propertyTypesSelected(List<PropertyType> selectedItems) {
                                    setPropertyTypes(selectedItems);
                                }
                            });

                }
            });

            locationSearchEmptyTextViewGroup = (ViewGroup) rootView.findViewById(R.id.locations_search_empty_text_layout);

            locationResultsLayout = (ViewGroup) rootView.findViewById(R.id.location_results);

            TextView closeTextView = (TextView) rootView.findViewById(R.id.close);
            closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToHotSheetFragment();
                }
            });

            TextView resetTextView = (TextView) rootView.findViewById(R.id.reset);
            resetTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetFilter();
                }
            });

            // View Events and Close both dismiss the dialog and push the current filter to the
            // target fragment.
            ViewGroup viewEventsLayout = (ViewGroup) rootView.findViewById(R.id.view_events_layout);
            viewEventsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same behavior as returning to the Hot Sheet
                    returnToHotSheetFragment();
                }
            });

        }

        // Starting in main mode clears the search text, hides the results and hides the keyboard
        // even though the field already has focus.
        showMainLayout(true);

        return rootView;
    }

    /**
     * Clears and refills the existing list so its identity is kept. items must not be that same
     * list object, since clear runs first and would empty it before addAll.
     */
    private void setPropertyTypes(List<PropertyType> items) {
        propertyTypes.clear();
        propertyTypes.addAll(items);
        propertyTypeTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(items));
    }

    /**
     * Builds a plain themed dialog with no title bar, so the inflated layout supplies its own
     * header.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the bubbles each time the dialog resumes, so they match the holder even if it
        // was swapped while the dialog was paused.
        showOrHideLocationsViewGroup();
    }

    /**
     * Persists the time frame, property type codes and locations on every pause. onCreateView and
     * resetFilter read these values back, so a reset returns to the state saved at the last pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("hot_sheet_time_frame", timeFrame.name());

        editor.putString("hot_sheet_property_type_codes", getPropertyTypeCodes());

        saveLocationItemHolder(editor);

        editor.apply();
    }

    @Override
    public LocationItemHolder getLocationItemHolder() {
        return locationItemHolder;
    }

    @Override
    public void setLocationItemHolder(LocationItemHolder locationItemHolderNew) {
        locationItemHolder = locationItemHolderNew;
        // The bubbles are rebuilt at once from the new holder; the old holder's items are not
        // merged in.
        showOrHideLocationsViewGroup();
    }

    /**
     * Returns a comma separated list of the property type codes.
     *
     * @return the list
     */
    private String getPropertyTypeCodes() {
        // Reads the "code" field of each PropertyType by reflection; these codes also filter the
        // location search and are what onPause stores.
        return GeneralUtil.createCommaSeparatedListViaReflection(propertyTypes,
                "code");
    }

    /**
     * true enters main mode: keyboard hidden, cancel button, hint and results hidden, and the
     * search text cleared, which fires the text watcher. false enters search mode and shows the
     * cancel button, hint and results in place of the main layout.
     */
    private void showMainLayout(boolean show) {
        mainLayoutShown = show;
        if (show) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(locationsEditText.getWindowToken(), 0);
            locationsCancelButton.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            locationSearchEmptyTextViewGroup.setVisibility(View.GONE);
            locationResultsLayout.setVisibility(View.GONE);
            locationsEditText.setText("");
        } else {
            locationsCancelButton.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            locationSearchEmptyTextViewGroup.setVisibility(View.VISIBLE);
            locationResultsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show or hide the layout to show the selected locations, depending on whether there are any.
     */
    private void showOrHideLocationsViewGroup() {
        // The group is emptied and refilled in holder order, so after this call its bubbles always
        // match the holder one to one.
        if (locationItemHolder.getLocationItems().size() > 0) {
            selectedLocationsViewGroup.removeAllViews();
            for (LocationItem locationItem: locationItemHolder.getLocationItems()) {
                addSelectedLocationView(locationItem);
            }
            selectedLocationsViewGroup.invalidate();
            selectedLocationsViewGroup.setVisibility(View.VISIBLE);
        } else {
            selectedLocationsViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Radius locations (LocationItemExt) get a bubble that opens a radius editor: OK re-reads the
     * item's display value into the bubble and Delete removes it. Any other location gets a bubble
     * that is removed as soon as it is tapped.
     */
    private void addSelectedLocationView(final LocationItem item) {
        TextView textView;
        // For radius we need to be able to adjust the radius for each location
        // separately.
        if (item instanceof LocationItemExt) {
            final LocationItemExt locationItem = (LocationItemExt) item;
            // Inflated with no parent and only added to the group at the end of the method.
            textView = (TextView) layoutInflater.inflate(R.layout.bubble_text_view_radius, null);
            textView.setText(item.getDisplayValue());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final TextView textView = (TextView) view;
                    EditRadiusDialogFragment
                            .newInstance(getActivity(), locationItem, new EditRadiusDialogFragment.Callback() {
                                @Override
                                public void ok() {
                                    textView.setText(item.getDisplayValue());
                                }

                                @Override
                                public void delete() {
                                    // Removes the tapped bubble, drops the item from the holder,
                                    // then rebuilds the group so it is hidden once the last
                                    // location goes.
                                    selectedLocationsViewGroup.removeView(textView);
                                    locationItemHolder.remove(item);
                                    showOrHideLocationsViewGroup();
                                }

                                @Override
                                public void cancel() {
                                    // nothing
                                }
                            })
                            .show(HotSheetFilterFragment.this.getFragmentManager(), "editRadiusDialog");
                }
            });
        } else {
            textView = (TextView) layoutInflater.inflate(R.layout.bubble_text_view, null);
            textView.setText(item.getDisplayValue());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedLocationsViewGroup.removeView(view);
                    locationItemHolder.remove(item);
                    showOrHideLocationsViewGroup();
                }
            });
        }
        // Appends after any existing bubbles, so the order shown follows the order of calls.
        selectedLocationsViewGroup.addView(textView);
    }

    /**
     * Searches within the default MLS of the signed-in user and the currently selected property
     * type codes, so changing the types changes later results.
     */
    private void fetchLocations(String searchText) {
        String userId = FlexMlsApplication.getInstance().getDataManager().getUserSession().getId();
        fetchLocations(FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId(),
                userId, getPropertyTypeCodes(), searchText);

    }

    private void fetchLocations(String mlsId, String userId, String csvPropertyType, final String searchText) {

        // Wraps the id in the x'...' form before it is sent, for example an id "abc" becomes
        // "x'abc'".
        String quotedMlsId = String.format("x'%s'", mlsId);

        // The call runs through CallExecutor. Success replaces the results list, while a failed
        // response or a thrown error logs a warning and empties the list.
        CallExecutor.getInstance().executeCall(new BaseCallback<LocationResponse>(
                FlexMlsServiceFactory.instance().getFlexMlsLocationService().getLocations(
                        userId, quotedMlsId, csvPropertyType, searchText)) {

            @Override
            protected void doHandleResult(LocationResponse response) {
                if (response.isSuccess()) {
                    Activity activity = HotSheetFilterFragment.this.getActivity();

                    // The activity is null once the fragment is detached, and updateLocationsView
                    // needs it to inflate rows, so results arriving then are dropped.
                    if (activity != null) {
                        updateLocationsView(locationResultsLayout, response.getResults());
                    }

                } else {
                    logFailure(response.getMessage());
                }
            }

            @Override
            protected void callFailed(Throwable e) {
                logFailure(e.getMessage());
            }

            private void logFailure(String errorMessage) {
                // String.valueOf keeps a null message from throwing and logs it as "null".
                Log.w(LOG_TAG, "Location search failed: " + String.valueOf(errorMessage));
                locationResultsLayout.removeAllViews();
            }

        });

    }

    /**
     * Replaces every row with one row per result, each showing the display value and field display
     * value through the textWithParenText format. Tapping a row adds the item only if the holder
     * does not already contain an equal one, then returns to main mode.
     */
    private void updateLocationsView(ViewGroup parent, List<LocationItem> items) {

        parent.removeAllViews();

        for (final LocationItem item : items) {
            TextView textView = (TextView) getActivity().getLayoutInflater()
                    .inflate(R.layout.list_item_pressable, null);
            textView.setHeight(getResources().getDimensionPixelSize(R.dimen.cell_height));

            textView.setText(String.format(getResources().getString(R.string.textWithParenText),
                    item.getDisplayValue(), item.getFieldDisplayValue()));
            parent.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // contains relies on LocationItem equality, so a result that is already
                    // selected is ignored and the dialog stays in search mode.
                    if (!locationItemHolder.getLocationItems().contains(item)) {
                        locationItemHolder.add(item);
                        addSelectedLocationView(item);
                        showMainLayout(true);
                        showOrHideLocationsViewGroup();
                    }
                }
            });
        }
    }

    /**
     * Opens a single-choice list of every HotSheetTimeFrame with the current one pre-checked. OK
     * applies and closes only when a different frame is picked; picking the current one leaves the
     * dialog open.
     */
    private void showTimeFrameDialog(final TextView textViewToUpdate) {
        final Activity activity = getActivity();

        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogContent = activity.getLayoutInflater().
                inflate(R.layout.multi_choice_dialog, null);

        // Nothing is loaded in the time frame dialog, so hide the progress bar
        ProgressBar progressBar = (ProgressBar) dialogContent.findViewById(R.id.progress_bar);
        // The shared multi-choice layout includes a progress bar, which is not needed here because
        // the list is built from the enum.
        progressBar.setVisibility(View.GONE);

        final ListView listView = (ListView) dialogContent
                .findViewById(R.id.list_view);

        TextView okButton = (TextView) dialogContent
                .findViewById(R.id.ok);

        TextView cancelButton = (TextView) dialogContent
                .findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotSheetTimeFrame newTimeFrame = (HotSheetTimeFrame) listView
                        .getItemAtPosition(listView.getCheckedItemPosition());
                // Only a changed choice updates the field and label, and the dialog is dismissed
                // only in that case.
                if (!newTimeFrame.equals(timeFrame)) {
                    timeFrame = newTimeFrame;
                    textViewToUpdate.setText(timeFrame.getLocalizedName());
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title = (TextView) dialogContent.findViewById(R.id.title);
        title.setText(activity.getString(R.string.time_frame));

        listView.setAdapter(new ArrayAdapter(activity,
                R.layout.checked_text_view,
                HotSheetTimeFrame.values()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Raw list because initCheckedItems takes the items to mark as checked, here just the
        // current frame.
        List checkedList = new LinkedList<>();
        checkedList.add(timeFrame);
        UiUtil.initCheckedItems(listView, checkedList);

        dialog.setContentView(dialogContent);
        dialog.show();
    }

    /**
     * Dismisses first, then passes the current time frame, property type list and holder to the
     * target fragment set in newInstance; any other target type would fail the cast.
     */
    private void returnToHotSheetFragment() {
        dismiss();
        ((HotSheetFragment) getTargetFragment()).
                refreshEventViews(timeFrame, propertyTypes, locationItemHolder);
    }

    /**
     * Discards the edits made since the last pause by reloading the preference values that onPause
     * wrote. With nothing stored, the time frame falls back to OneDay and the codes to an empty
     * string.
     */
    private void resetFilter() {
        timeFrame = HotSheetTimeFrame.valueOf(prefs.getString("hot_sheet_time_frame",
                HotSheetTimeFrame.OneDay.name()));
        timeFrameTextView.setText(timeFrame.getLocalizedName());

        // Reset the property types as well
        setPropertyTypes(GeneralUtil.getPropertyTypesFromCodes(prefs.getString(
                "hot_sheet_property_type_codes", "")));

        // The holder is replaced from preferences, and the bubbles are rebuilt to match the
        // replaced holder.
        restoreLocationItemHolder();
        showOrHideLocationsViewGroup();

        // Also leaves search mode, clearing any pending search text.
        showMainLayout(true);
    }

    /**
     * Kept beside restoreLocationItemHolder so both sides of the stored format go through
     * HotSheetUtil.
     */
    private void saveLocationItemHolder(SharedPreferences.Editor editor) {
        HotSheetUtil.saveLocationItemHolder(editor, locationItemHolder);
    }

    /**
     * Passes the preferences together with the current holder to HotSheetUtil, and the holder it
     * returns becomes the field.
     */
    private void restoreLocationItemHolder() {
        locationItemHolder = HotSheetUtil.restoreLocationItemHolder(prefs, locationItemHolder);
    }

}
