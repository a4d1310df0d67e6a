/*
 * Presents a dialog listing location values for one location field, fetched from the location
 * service, and lets the user pick one. The field, a holder of already chosen items and a
 * property-types filter arrive as arguments and are written back to the saved state under the same
 * keys. Each onResume sends a request using the current search text, and the callback replaces the
 * list adapter with the results. Typing afterwards filters that adapter locally. Clicking a row
 * adds the item to the holder, hands the holder to the target fragment and closes the dialog.
 * onCreate must fill locationField and onCreateView must create the views before onResume runs the
 * search.
 */
package com.rentalio.flexmls.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.LocationField;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationResponse;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

public class SearchableLocationListFragment extends BaseDialog {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(SearchableLocationListFragment.class);

    private ViewGroup rootView;
    private ListView resultsListView;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private ArrayAdapter<LocationItem> resultsAdapter;

    private LocationField locationField;
    private LocationItemHolder locationItemHolder;
    private String propertyTypesSearchParam;

    /**
     * The target fragment is cast back to BrowseLocationsFragment on selection, so this factory's
     * parameter type enforces that requirement. The argument keys must match those read in
     * onCreate and written in onSaveInstanceState.
     */
    public static SearchableLocationListFragment newInstance(BrowseLocationsFragment targetFragment, LocationField field, LocationItemHolder itemHolder, String propertyTypesSearchParameter) {

        SearchableLocationListFragment fragment = new SearchableLocationListFragment();
        fragment.setTargetFragment(targetFragment, 0);

        Bundle args = new Bundle();
        args.putParcelable("locationField", field);
        args.putParcelable("args_key_location_item_holder", itemHolder);
        args.putString("args_key_property_types_search_param", propertyTypesSearchParameter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArgs receives the saved state so the values can be restored after recreation. If it
        // returns null, all three fields stay null.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            locationField = args.getParcelable("locationField");
            locationItemHolder = args.getParcelable("args_key_location_item_holder");
            propertyTypesSearchParam = args.getString("args_key_property_types_search_param");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as newInstance, so onCreate reads saved state and original arguments the same
        // way.
        outState.putParcelable("locationField", locationField);
        outState.putParcelable("args_key_location_item_holder", locationItemHolder);
        outState.putString("args_key_property_types_search_param", propertyTypesSearchParam);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new request is sent on every resume, with whatever the edit text currently holds. On
        // first show this is the empty text.
        performLocationSearch(searchEditText.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the dialog adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.searchable_location_list_fragment, container, false);
        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        initListView();

        initLocationSearch();

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void initListView() {
        resultsListView = (ListView) rootView.findViewById(R.id.list_view);
        // Single-choice mode highlights one row at a time.
        resultsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current, possibly filtered, contents, and
                // ArrayAdapter.getItem reads from that filtered list.
                LocationItem locationItem = resultsAdapter.getItem(position);
                locationSelected(locationItem);
            }
        });
    }


    private void performLocationSearch(String searchText) {
        String accessToken = FlexMlsApplication.getInstance().getDataManager().getUserSession().getId();
        String mlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId();

        // A non-empty standard field name selects getLocations, keyed by that name. Otherwise the
        // request goes through getLocationsByFieldId, keyed by the numeric field id. All other
        // arguments are the same for both calls.
        if (locationField.getStandardFieldName() != null && !locationField.getStandardFieldName().isEmpty()) {
            CallExecutor.getInstance().executeCall(
                    new LocationResponseCallback(FlexMlsServiceFactory.instance().getFlexMlsLocationService().getLocations(accessToken, mlsId, propertyTypesSearchParam,
                                                                                                                          searchText, locationField.getStandardFieldName(), "description", 1000)));
        }
        else {
            CallExecutor.getInstance().executeCall(
                    new LocationResponseCallback(FlexMlsServiceFactory.instance().getFlexMlsLocationService().getLocationsByFieldId(accessToken, mlsId, propertyTypesSearchParam,
                                                                                                                                   searchText, locationField.getFieldId(), "description", 1000)));
        }
    }

    private void updateSearchResults(List<LocationItem> locationItems) {
        // A fresh adapter is built for each response, so any earlier local filter is dropped and
        // the list shows exactly the server results.
        resultsAdapter = new LocationItemArrayAdapter(getActivity(), R.layout.list_item, locationItems);
        resultsListView.setAdapter(resultsAdapter);

        // This is the only place that changes the progress bar, so it stays hidden for later
        // searches in this class.
        progressBar.setVisibility(View.GONE);
    }

    private void initLocationSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is null until the first response arrives, so text typed before then
                // only logs a data-anomaly event.
                if (resultsAdapter != null && resultsAdapter.getFilter() != null) {
                    resultsAdapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // refresh the list with the filtered results
                            resultsListView.requestLayout();
                        }
                    });
                }
                else {
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "no results adapter or filter available in SearchableLocationsListFragment");
                }
            }
        });
    }

    private void locationSelected(LocationItem locationItem) {

        // The item is wrapped in a one-element list because the holder's add method takes a list.
        LinkedList<LocationItem> locationItems = new LinkedList<LocationItem>();
        locationItems.add(locationItem);

        // fill in a missing standardFieldName from the matching custom field
        if (locationItem.getStandardFieldName() == null || locationItem.getStandardFieldName().isEmpty()) {
            // The custom field is looked up by the location field's display value. Its fully
            // qualified name is then written into the item itself before the item is stored.
            Field f = FlexMlsApplication.getInstance().getDataManager().findCustomField(locationField.getDisplayVal());
            if (f != null) {
                locationItem.setStandardFieldName(f.getFullyQualifiedFieldName());
            }
            else {
                FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("No custom field found for %s", locationField.toString()));
            }
        }

        // The same holder instance that arrived in the arguments is updated and passed to the
        // target.
        locationItemHolder.add(locationItems);

        // Relies on the target set in newInstance. Any other target type would fail this cast.
        BrowseLocationsFragment targetFragment = (BrowseLocationsFragment) getTargetFragment();
        targetFragment.locationSelected(locationItemHolder);
        dismiss();
    }

    /**
     * Wraps a Retrofit call so that CallExecutor can run it, and handles the result through
     * doHandleResult.
     */
    private class LocationResponseCallback extends BaseCallback<LocationResponse> {

        public LocationResponseCallback(Call<LocationResponse> call) {
            super(call);
        }

        @Override
        protected void doHandleResult(LocationResponse response) {
            if (response.isSuccess()) {
                // Skips updating the views when the fragment is no longer attached to an activity
                // by the time the response arrives.
                if (getActivity() != null) {
                    updateSearchResults(response.getResults());
                }
            }
            else {
                logFailure(response.getMessage());
            }
        }

        private void logFailure(String message) {
        }
    }

    /**
     * Relies on ArrayAdapter's built-in filter, which matches the typed text against the start of
     * each item's toString() or of any word in it, ignoring case.
     */
    private class LocationItemArrayAdapter extends ArrayAdapter<LocationItem> {
        public LocationItemArrayAdapter(Activity activity, final int resourceId, List<LocationItem> locationResults) {
            super(activity, resourceId, locationResults);
        }
    }

}
