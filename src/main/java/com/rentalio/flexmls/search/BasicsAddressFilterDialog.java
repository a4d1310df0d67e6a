/*
 * Full-screen dialog for editing the property types and statuses of an address search. It works on
 * a ViewResultsHelper chosen by the ResultsOrigin passed in its arguments. The origin travels as
 * an enum ordinal through the argument bundle and saved state, and onCreate restores it before
 * onCreateView asks the factory for the helper. Tapping the status or property type rows opens
 * pickers whose callbacks update the helper and refresh the two labels. Back, toolbar navigation
 * and the Done button all end in backToSearch, which writes the selection to the user's shared
 * preferences as JSON, dismisses the dialog and notifies the target fragment.
 */
package com.rentalio.flexmls.search;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.ui.CallbackOkCancel;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class BasicsAddressFilterDialog extends FullScreenDialog implements
        View.OnClickListener {

    private TextView propertyTypesTextView;
    private TextView propertyStatusesTextView;
    /**
     * Filled in onCreateView and then used by the click handlers, the picker callbacks and
     * saveBasics, so none of them may run before the view is created.
     */
    private ViewResultsHelper viewResultsHelper;
    /**
     * Set in onCreate; onCreateView and onSaveInstanceState both dereference it, so it must be
     * non-null by then.
     */
    private ResultsOrigin resultsOrigin;

    public static BasicsAddressFilterDialog newInstance(
            ResultsOrigin resultsOrigin) {
        BasicsAddressFilterDialog dialog = new BasicsAddressFilterDialog();

        Bundle args = new Bundle();
        // Stored as an ordinal, so reordering the ResultsOrigin constants would map an existing
        // bundle to a different origin.
        args.putInt("results_origin", resultsOrigin.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArgs(savedInstanceState);
        if (arguments != null) {
            // The ordinal is turned back into the enum by indexing values(), which throws if the
            // stored int is out of range; if no bundle comes back, resultsOrigin stays null.
            this.resultsOrigin = ResultsOrigin
                    .values()[arguments.getInt("results_origin")];
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // onBackPressed belongs to the Dialog, not the fragment, so a subclass is needed to make
        // the system back key save and notify exactly like the Done button.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                backToSearch();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key and ordinal encoding as newInstance.
        outState.putInt("results_origin", this.resultsOrigin.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.basic_address_filter_dialog, container,
                false);

        LinearLayout statusLayout = (LinearLayout) parentView.findViewById(R.id.status_layout);
        propertyStatusesTextView = (TextView) parentView.findViewById(R.id.status);


        LinearLayout propertyTypeLayout = (LinearLayout) parentView
                .findViewById(R.id.property_type_layout);
        propertyTypesTextView = (TextView) parentView.findViewById(R.id.property_type);

        initToolbar(parentView);

        // Must run after onCreate has restored resultsOrigin; both labels below are then filled
        // from the helper's current selection.
        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(
                this.resultsOrigin);

        propertyStatusesTextView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
        statusLayout.setOnClickListener(this);

        propertyTypesTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(viewResultsHelper
                .getSelectedPropertyTypes()));
        propertyTypeLayout.setOnClickListener(this);

        Button doneButton = (Button) parentView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToSearch();
            }
        });

        return parentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_layout:
                // The picker is handed the helper itself; on OK only the label is re-read from the
                // helper, and cancel leaves the label unchanged.
                UiUtil.showStatusesDialog(new CallbackOkCancel() {
                    @Override
                    public void ok() {
                        propertyStatusesTextView.setText(viewResultsHelper
                                .getSelectedPropertyStatusesTextFieldContent());

                    }

                    @Override
                    public void cancel() {
                    }


                }, viewResultsHelper, getActivity());

                break;
            case R.id.property_type_layout:
                UiUtil.showPropertyTypesDialog(getActivity(),
                        viewResultsHelper.getSelectedPropertyTypes(),
                        new UiUtil.PropertyTypesDialogCallback() {
                            @Override
                            public void propertyTypesSelected(List<PropertyType> propertyTypes) {
                                // Unlike the status picker, this callback receives the chosen list
                                // and stores it in the helper here. The status label is re-read
                                // afterwards so it shows what the helper reports once the new
                                // types are set.
                                viewResultsHelper.setSelectedPropertyTypes(propertyTypes);
                                propertyTypesTextView.setText(
                                        GeneralUtil.getPropertyTypesTextForDisplay(propertyTypes));
                                propertyStatusesTextView.setText(viewResultsHelper
                                        .getSelectedPropertyStatusesTextFieldContent());
                            }
                        });
                break;

            default:
                break;
        }
    }

    private void initToolbar(View parentView) {
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSearch();
            }
        });
        toolbar.setTitle(R.string.basics);
    }

    private void backToSearch() {
        // Order matters: saveBasics commits before dismiss and before the target is told, so the
        // stored JSON is already written when onFragmentResult runs.
        saveBasics();
        dismiss();

        // notify the target fragment
        Fragment fragment = getTargetFragment();
        // The target request code is used as an index into RequestCode values, so it must be a
        // valid ordinal; a missing target, or one that is not a FragmentResultListener, gets no
        // callback.
        if (fragment instanceof FragmentResultListener) {
            ((FragmentResultListener) fragment).onFragmentResult(
                    FragmentResultListener.RequestCode.values()[getTargetRequestCode()],
                    FragmentResultListener.ResultCode.OK, null);
        }
    }

    private void saveBasics() {

        SharedPreferences.Editor editor = GeneralUtil.getSharedPreferencesForUser().edit();
        Gson gson = new GsonBuilder().create();

        // Both lists are serialized with a default Gson, so any reader of these keys must decode
        // the same JSON shape.
        editor.putString("simple_address_search_property_types", gson.toJson(viewResultsHelper
                .getSelectedPropertyTypes()));
        editor.putString("simple_address_search_statuses", gson.toJson(viewResultsHelper
                .getSelectedPropertyStatuses()));
        // commit writes synchronously and returns only after the write finishes, unlike apply.
        editor.commit();
    }

}
