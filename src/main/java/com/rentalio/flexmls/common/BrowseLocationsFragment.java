/*
 * Lists the location fields available to the current user and default MLS for the given
 * property-type search parameter, drops unsupported fields, and opens a searchable list for
 * whichever field is tapped. newInstance sets a target fragment that must also implement
 * LocationItemHolderProperty, and stores the location holder and search parameter in the
 * arguments. Those arguments are restored in onCreate and saved again in onSaveInstanceState.
 * onCreateView shows a progress dialog and starts the asynchronous fetch. The callback filters the
 * result and adds one pressable row per field. locationSelected hands the chosen holder back to
 * the target fragment and closes this dialog.
 */
package com.rentalio.flexmls.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.LocationField;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Displays the list of locations grouped by field name.
 */
public class BrowseLocationsFragment extends BaseDialog {

    /**
     * The same tag is used to show the progress dialog in onCreateView and to hide it in
     * updateView.
     */
    private static final String PROGRESS_TAG = "browse_locations_fragment";
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BrowseLocationsFragment.class);

    private ViewGroup rootView;
    private LayoutInflater inflater;

    private LocationItemHolder locationItemHolder;
    private String propertyTypesSearchParam;

    /**
     * The intersection bound makes the compiler reject any target that is not both a Fragment and
     * a LocationItemHolderProperty. locationSelected depends on this when it casts
     * getTargetFragment().
     */
    public static <T extends Fragment & LocationItemHolderProperty> BrowseLocationsFragment newInstance(T target, LocationItemHolder locationItemHolder, String propertyTypesSearchParam) {

        BrowseLocationsFragment f = new BrowseLocationsFragment();

        f.setTargetFragment(target, 0);

        Bundle args = new Bundle();
        // The holder travels as a Parcelable, so it is rebuilt from the bundle rather than shared
        // by reference.
        args.putParcelable("args_key_location_item_holder", locationItemHolder);
        args.putString("args_key_property_types_search_param", propertyTypesSearchParam);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);

        if (args != null) {
            locationItemHolder = args.getParcelable("args_key_location_item_holder");
            propertyTypesSearchParam = args.getString("args_key_property_types_search_param");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("args_key_location_item_holder", locationItemHolder);
        outState.putString("args_key_property_types_search_param", propertyTypesSearchParam);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The progress dialog is shown before inflation and the fetch, and is hidden only at the
        // end of updateView.
        ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);

        // so we don't have to pass this around everywhere
        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(R.layout.browse_locations_fragment, container, false);

        initLocationFields();

        return rootView;

    }

    /*
     * Creates the dialog with a light dialog theme and no title bar
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Building the Dialog directly lets this fragment choose the light AppCompat dialog theme.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

        // get rid of title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;

    }

    private void initLocationFields() {

        // The user id and default MLS id are read from the application's data manager each time,
        // when the fetch starts.
        String userId = FlexMlsApplication.getInstance().getDataManager().getUserSession().getId();
        String mlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId();

        // fetch the locations
        CallExecutor.getInstance().executeCall(
                new BaseCallback<List<LocationField>>(FlexMlsServiceFactory.instance().getFlexMlsLocationService()
                        .getLocationFields(userId, mlsId, propertyTypesSearchParam)) {

                    @Override
                    protected void doHandleResult(List<LocationField> locationFields) {
                        // The dialog may have closed while the fetch ran.
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        // Fields are removed from the list in place before any rows are built, so
                        // unsupported fields never appear.
                        removeUnsupportedLocationFields(locationFields);

                        updateView(locationFields);
                    }
                });

    }

    /*
     * Filters out Subdivision from the location fields.
     */
    private void removeUnsupportedLocationFields(List<LocationField> locationFields) {

        // Names are compared with contains, so a field is dropped only when its standard field
        // name string exactly equals one listed here. At present only SubdivisionName is listed.
        List<String> unsupportedFields = new LinkedList<String>();
        unsupportedFields.add(StandardFieldName.SubdivisionName.name());

        // Removing through the iterator lets the list shrink during the loop without the
        // ConcurrentModificationException that list.remove inside a for-each would cause.
        ListIterator<LocationField> locationFieldListIterator = locationFields.listIterator();

        while (locationFieldListIterator.hasNext()) {

            LocationField locationField = locationFieldListIterator.next();

            if (unsupportedFields.contains(locationField.getStandardFieldName())) {
                locationFieldListIterator.remove();
            }
        }
    }

    /*
     * With the locationFields, construct a list of fields.
     */
    private void updateView(final List<LocationField> locationFields) {

        for (final LocationField field : locationFields) {

            // Because it is inflated with a null parent, the layout params of the XML root are not
            // applied, so the height is set explicitly next.
            TextView textView = (TextView) inflater.inflate(R.layout.list_item_pressable, null);
            // The height comes from the finger_tip dimension so that each row is a comfortable
            // touch target.
            textView.setHeight(getResources().getDimensionPixelSize(R.dimen.finger_tip));
            textView.setText(field.getDisplayVal());

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new searchable list is opened on each tap, with this dialog, the tapped
                    // field, the current holder and the same property-type parameter.
                    SearchableLocationListFragment locationListFragment = SearchableLocationListFragment.newInstance(BrowseLocationsFragment.this, field, locationItemHolder, propertyTypesSearchParam);
                    locationListFragment.show(getFragmentManager());

                }
            });

            rootView.addView(textView);

        }

        ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);

    }

    /**
     * Sends the selected location back to the target fragment and dismisses this dialog.
     */
    public void locationSelected(LocationItemHolder locationItemHolder) {

        // This cast relies on the target set in newInstance; a target that does not implement
        // LocationItemHolderProperty would throw ClassCastException here.
        LocationItemHolderProperty locationItemHolderProperty = (LocationItemHolderProperty) getTargetFragment();
        locationItemHolderProperty.setLocationItemHolder(locationItemHolder);

        dismiss();

    }

}
