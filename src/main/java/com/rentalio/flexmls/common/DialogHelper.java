/*
 * Builds and shows the app's dialogs, as one shared helper object reached through getInstance.
 * Four hand-built Dialogs (property types, listing statuses with their off-market date fields, the
 * values of one list field, and a boolean field group) share one pattern: inflate a layout, fill a
 * ListView, pre-check it from the current selection, then on OK write the new selection to a
 * callback or a model object. The rest are short launchers that create a DialogFragment and show
 * it under a fixed tag, mostly on the main activity's fragment manager.
 */
package com.rentalio.flexmls.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.LocationField;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.hotsheet.HotSheetFilterFragment;
import com.rentalio.flexmls.hotsheet.HotSheetFragment;
import com.rentalio.flexmls.hotsheet.HotSheetTimeFrame;
import com.rentalio.flexmls.listingactions.CartsDialogFragment;
import com.rentalio.flexmls.listingactions.ContactsDialogFragment;
import com.rentalio.flexmls.listingactions.ListingActionsDialogFragment;
import com.rentalio.flexmls.listingactions.PersonalOrPortalDialogFragment;
import com.rentalio.flexmls.listingactions.RenameDialogFragment;
import com.rentalio.flexmls.listingactions.SaveWithNameDialogFragment;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.search.AddFilterFieldFragment;
import com.rentalio.flexmls.search.SearchFilterFragment;
import com.rentalio.flexmls.util.CallbackOkCancel;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OkCancelDialogFragment;
import com.rentalio.flexmls.util.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no per-dialog state of its own; each dialog keeps its state in its views, in local
 * variables captured by its listeners, or in the model objects passed in by the caller.
 */
public class DialogHelper {
    /**
     * The two showListingActionsDialog overloads share this tag, so both kinds of listing-actions
     * dialog are shown under the same fragment tag.
     */
    private static final String FRAGMENT_TAG_DIALOG_LISTING_ACTIONS = "fragment_tag_listing_actions_dialog";
    private static final String LOG_TAG = "DialogUtil";
    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static DialogHelper instance = null;

    /**
     * Returns the single shared helper, creating it on the first call; the check and the
     * assignment are not synchronized.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Receives the property types that were checked when the user tapped OK; it is not called when
     * the dialog is cancelled.
     */
    public interface PropertyTypesDialogCallback {
        public void propertyTypesSelected(List<PropertyType> propertyTypes);
    }

    /**
     * Shows every property type known to the data manager as a checkable row, pre-checked from
     * selectedPropertyTypes. Only OK reports back, through cb. Cancel just closes the dialog.
     */
    public void showPropertyTypesDialog(Activity activity, List<PropertyType> selectedPropertyTypes, final PropertyTypesDialogCallback cb) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        // Must run before setContentView further down, because Android rejects window feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The shared multi-choice layout has its own title, list, progress bar and OK/Cancel
        // views, which replace the window title removed above.
        View v = activity.getLayoutInflater().inflate(R.layout.multi_choice_dialog, null);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // Property types are already held in memory, so the progress bar in the shared layout is
        // hidden right away.
        progressBar.setVisibility(View.GONE);
        final ListView listView = (ListView) v.findViewById(R.id.list_view);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        TextView ok = (TextView) v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The checked positions are read at the moment OK is tapped, so the callback gets
                // a new list built from the current check state.
                cb.propertyTypesSelected(getSelectedPropertyTypes(listView));

                dialog.dismiss();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(activity.getString(R.string.propertyTypeDialogTitle));
        // Each row shows the toString of a PropertyType, because ArrayAdapter binds items to the
        // text view that way.
        ArrayAdapter<PropertyType> adapter = new ArrayAdapter<PropertyType>(activity, R.layout.checked_text_view, FlexMlsApplication.getInstance().getDataManager().getPropertyTypes());
        listView.setAdapter(adapter);


        //initialize checked items

        initCheckedItems(listView, selectedPropertyTypes);

        dialog.setContentView(v);
        dialog.show();

    }

    /**
     * Lets the user pick listing statuses and, for the statuses that are not active, edit the
     * matching off-market date fields. The date field models are created on the first open and
     * stored on viewResultsHelper, so later opens rebuild their controls from the same models. OK
     * writes the chosen statuses to viewResultsHelper and calls callback.ok. Cancel calls
     * callback.cancel.
     */
    public void showStatusesDialog(final CallbackOkCancel callback, final ViewResultsHelper viewResultsHelper, final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With ADJUST_RESIZE the dialog window is resized when the soft keyboard appears, instead
        // of being panned.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A null list from the helper is handled like an empty one, so the first open goes into
        // the build branch below.
        List<FieldControlModel> offMarketDateFieldModels = null;
        if (viewResultsHelper.getOffMarketDateFieldModels() == null) {
            offMarketDateFieldModels = new LinkedList<FieldControlModel>();
        } else {
            offMarketDateFieldModels = viewResultsHelper.getOffMarketDateFieldModels();
        }
        final List<DateFieldControl> offMarketDateFieldControls = new LinkedList<DateFieldControl>();
        View v = activity.getLayoutInflater().inflate(R.layout.status_selection_dialog, null);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        ViewGroup offMarketDatesContainer = (ViewGroup) v.findViewById(R.id.off_market_dates_container);

        // On the first open a model and a control are made for each StandardStatusName whose
        // standard date field is searchable, leaving out Active and ActiveUnderContract. On later
        // opens only controls are rebuilt, around the stored models. The data manager's getField
        // result is used with no null check.
        if (offMarketDateFieldModels.isEmpty()) {
            for (StandardStatusName statusName : StandardStatusName.values()) {
                Field sparkField = FlexMlsApplication.getInstance().getDataManager().getField(statusName.getStandardDateField().name());
                // isSearchable is called before the two status comparisons, so a lookup that
                // returns no field fails here even for the two statuses that are left out.
                if (sparkField.isSearchable() && statusName != StandardStatusName.Active && statusName != StandardStatusName.ActiveUnderContract) {
                    FieldControlModel model = new FieldControlModel();
                    model.setField(sparkField);
                    offMarketDateFieldModels.add(model);
                    DateFieldControl dateFieldControl = new DateFieldControl(offMarketDatesContainer, model);
                    offMarketDateFieldControls.add(dateFieldControl);
                }
            }
        } else {
            for (FieldControlModel model : offMarketDateFieldModels) {
                DateFieldControl dateFieldControl = new DateFieldControl(offMarketDatesContainer, model);
                offMarketDateFieldControls.add(dateFieldControl);
            }
        }

        // store the off market date field models back on the helper
        viewResultsHelper.setOffMarketDateFieldModels(offMarketDateFieldModels);

        final ListView listView = (ListView) v.findViewById(R.id.list_view);
        // The list's own scrolling and scroll bar are turned off here, and its height is set next
        // by GeneralUtil.setListViewHeightBasedOnChildren.
        listView.setScrollContainer(false);
        listView.setVerticalScrollBarEnabled(false);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);

        TextView ok = (TextView) v.findViewById(R.id.ok);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(activity.getString(R.string.status));


        ArrayAdapter<ListField> adapter = new ArrayAdapter<ListField>(activity, R.layout.checked_text_view, FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses());
        listView.setAdapter(adapter);
        GeneralUtil.setListViewHeightBasedOnChildren(listView);
        // Called after setAdapter, because initCheckedItems walks the adapter's items. Rows are
        // checked when their ListField equals one in the helper's current selection.
        getInstance().initCheckedItems(listView, viewResultsHelper.getSelectedPropertyStatuses());


        // Keeps each status row and its off-market date control in step: checking or unchecking a
        // status sets the date control whose field name matches that status's standard date field.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListField status = (ListField) listView.getItemAtPosition(position);
                // valueOf needs the string to match an enum constant name exactly, and throws
                // IllegalArgumentException when it does not.
                StandardStatusName standardStatusName = StandardStatusName.valueOf(status.getStandardStatusNoSpaces());
                for (DateFieldControl dateFieldControl : offMarketDateFieldControls) {
                    // Matching is by field name, so a status with no date control (such as the two
                    // active statuses that were left out) changes nothing.
                    if (dateFieldControl.getField().getFieldName().equals(standardStatusName.getStandardDateField().name())) {
                        // ListView updates its check state before it calls this listener, so the
                        // value read here is the state the row has just been given.
                        boolean checked = listView.getCheckedItemPositions().get(position);
                        if (checked) {
                            dateFieldControl.setFieldChecked(true, true);
                        } else {
                            dateFieldControl.setFieldChecked(false, true);
                        }
                    }
                }
            }
        });

        // Cancel leaves the status selection as it was. The off-market date models, however, were
        // already stored on the helper when the dialog opened.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                callback.cancel();
            }
        });

        // The selection is written to viewResultsHelper before callback.ok runs, so the callback
        // reads the updated statuses.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<ListField> propertyStatuses = viewResultsHelper.getSelectedPropertyStatusesFromListView(listView);
                // An empty selection is stored as all statuses rather than none, so OK never
                // leaves the search with no status.
                if (propertyStatuses.size() == 0) {
                    //choose all
                    viewResultsHelper.setSelectedPropertyStatusesToAll();
                } else {
                    viewResultsHelper.setSelectedPropertyStatuses(propertyStatuses);
                }

                dialog.dismiss();
                callback.ok();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Collects PropertyType items for the checked entries in the list view's checked-position
     * array, walking it by index and skipping entries whose value is false. ListView can keep
     * false entries in that array for items it has unchecked.
     */
    private List<PropertyType> getSelectedPropertyTypes(ListView listView) {
        List<PropertyType> propertyTypes = new LinkedList<PropertyType>();
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            Boolean b = checkedItemPositions.valueAt(i);
            if (b) {
                propertyTypes.add((PropertyType) listView.getItemAtPosition(i));
            }
        }
        return propertyTypes;
    }

    /**
     * Builds a new list of ListField items from the list view's checked-position array. It is
     * called only from the value chooser's OK handler, and only when at least one item is checked.
     */
    private List<ListField> getSelectedValues(ListView listView) {
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        List<ListField> selectedValues = new LinkedList<ListField>();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.get(i)) {
                int checkedIndex = checkedItemPositions.keyAt(i);
                selectedValues.add((ListField) listView.getItemAtPosition(checkedIndex));
            }
        }
        return selectedValues;
    }

    /**
     * Sets each row's check state from whether selected contains that row's item, using the item's
     * equals. Rows not in selected are unchecked, so earlier check states are cleared. A null
     * selected list throws NullPointerException on the first row.
     */
    public <T> void initCheckedItems(ListView listView, List<T> selected) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            T item = (T) listView.getItemAtPosition(i);
            // An O(rows × selected) scan; for example, 10 rows and 3 selected values make up to 30
            // equals calls.
            boolean checked = selected.contains(item);
            listView.setItemChecked(i, checked);
        }
    }


    /**
     * Removes from listFields, in place, every value whose applies-to list contains none of the
     * given property type codes, and then returns that same list. The caller passes the field's
     * own list, so removed values are gone from the Field object as well. An empty propertyTypes
     * list removes every value.
     */
    private List<ListField> filterListFieldsByPropertyType(List<ListField> listFields, List<PropertyType> propertyTypes) {
        Iterator<ListField> iter = listFields.listIterator();
        while (iter.hasNext()) {
            boolean listFieldShouldBeShown = false;
            ListField listField = iter.next();
            for (PropertyType propertyType : propertyTypes) {
                // Example: a value that applies to codes A and B is kept when propertyTypes holds
                // B, and removed when it holds only C.
                if (listField.getAppliesTo().contains(propertyType.getCode())) {
                    listFieldShouldBeShown = true;
                    break;
                }
            }
            if (!listFieldShouldBeShown) {
                // Removes through the iterator, because removing from the list during a for-each
                // loop would throw ConcurrentModificationException.
                iter.remove();
            }
        }

        return listFields;
    }

    /**
     * Shows the allowed values of one list field. The full value list is fetched from the server
     * first, and the progress bar stays visible until that call ends. OK stores the checked values
     * on fieldControlModel and calls complete(true); Cancel calls complete(false).
     */
    public void showFieldValueChooserDialog(final FieldControlModel fieldControlModel, final Activity activity, final List<PropertyType> propertyTypes, final CompletionListener completionListener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = activity.getLayoutInflater().inflate(R.layout.multi_choice_dialog, null);

        // Left visible, unlike in the other dialogs, until done() in the network callback hides
        // it.
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        final ListView listView = (ListView) v.findViewById(R.id.list_view);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(fieldControlModel.getField().getLabel());

        String[] splits = fieldControlModel.getField().getResourceUri().split("/", 4);
        String domain = splits[2]; // host part of the field's resource URI

        // fetch the field's full value list from the Field endpoint
        FlexMlsServiceFactory.instance().getEmissaryApiService().getFieldList(domain, fieldControlModel.getField().getFieldName(), new Callback<SparkResponse<Map<String, Field>>>() {
            @Override
            public void success(SparkResponse<Map<String, Field>> fieldSparkResponse, Response response) {
                // The response is a list of maps keyed by field name; only the first map is read,
                // and it must hold this field's name.
                Field fullSparkField = fieldSparkResponse.getResponseData().getResults().get(0).get(fieldControlModel.getField().getFieldName());
                // The fetched values replace the field's value list on the shared Field object, so
                // later users of the same Field see them as well.
                fieldControlModel.getField().setFieldList(fullSparkField.getFieldList());
                done();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(LOG_TAG, "Error downloading field values", retrofitError);
                ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                // A failed download still runs done(), so the list is built from whatever value
                // list the field already held.
                done();
            }

            // Runs on both paths. It hides the spinner, then filters the values by property type,
            // binds them and pre-checks the current selection.
            private void done() {
                progressBar.setVisibility(View.GONE);
                updateFieldChooserValues(listView, fieldControlModel, propertyTypes, activity);
            }
        });

        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        // The network call is not cancelled here, so its callback can still run after the dialog
        // has been dismissed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                completionListener.complete(false);
            }
        });

        TextView ok = (TextView) v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the model gets a new empty list instead, which clears any
                // earlier selection for this field.
                int checkedItemCount = listView.getCheckedItemCount();
                if (checkedItemCount > 0) {
                    List<ListField> selectedValues = getSelectedValues(listView);
                    fieldControlModel.setSelectedValues(selectedValues);
                } else {
                    List<ListField> selectedValues = new LinkedList<ListField>();
                    fieldControlModel.setSelectedValues(selectedValues);
                }

                dialog.dismiss();
                completionListener.complete(true);
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Binds the field's values to the list, keeping only those that apply to at least one of
     * propertyTypes, and checks the ones already selected on the model. This narrows the field's
     * own value list in place through filterListFieldsByPropertyType.
     */
    private void updateFieldChooserValues(ListView listView, FieldControlModel fieldControlModel, List<PropertyType> propertyTypes, Activity activity) {
        // getFieldList is used with no null check, so a field that never got a value list throws
        // here.
        List<ListField> listFieldsMatchingPropertyTypes = filterListFieldsByPropertyType(fieldControlModel.getField().getFieldList(), propertyTypes);
        ArrayAdapter<ListField> adapter = new ArrayAdapter<ListField>(activity, R.layout.checked_text_view, listFieldsMatchingPropertyTypes);
        listView.setAdapter(adapter);
        initCheckedItems(listView, fieldControlModel.getSelectedValues());
    }

    /**
     * Shows one checkbox row per Boolean-typed field in the model's named field group, in the
     * group's order. Each row has a toggle that picks OR, AND or NOT for that field. OK stores the
     * checked rows, with their operators, as the model's selected values and calls complete(true).
     */
    public void showBooleanFieldGroupChooserDialog(final FieldControlModel fieldControlModel, final Activity activity, final CompletionListener completionListener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = activity.getLayoutInflater().inflate(R.layout.multi_choice_dialog, null);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        final ListView listView = (ListView) v.findViewById(R.id.list_view);
        TextView title = (TextView) v.findViewById(R.id.title);
        // get field group and label
        FOSFieldGroup fieldGroup = FlexMlsApplication.getInstance().getDataManager().getFieldGroup(fieldControlModel.getBooleanFieldGroupName());
        // The group lookup is used with no null check, so an unknown group name throws here.
        title.setText(fieldGroup.getLabel());
        // get list of fields in group
        List<ListField> selectedValues = fieldControlModel.getSelectedValues();
        List<ListField> listFields = new LinkedList<ListField>();
        for (String fieldName : fieldGroup.getOrderedFieldNames()) {
            Field sparkField = FlexMlsApplication.getInstance().getDataManager().getField(fieldName);
            // Fields in the group that are not Boolean are skipped, so they get no row.
            if (FieldType.Boolean.equals(sparkField.getFieldType())) {
                // one ListField per boolean field, carrying its own operator
                ListField listField = new ListField();
                listField.setName(fieldName);
                listField.setLabel(sparkField.getLabel());
                listField.setBooleanOperator("OR");
                // contains and indexOf rely on ListField's equals to find the earlier entry for
                // this field. When one is found, its checked state and operator are carried over
                // to the new row.
                if (selectedValues.contains(listField)) {
                    ListField previouslySelectedListField = selectedValues.get(selectedValues.indexOf(listField));
                    listField.setChecked(previouslySelectedListField.isChecked());
                    listField.setBooleanOperator(previouslySelectedListField.getBooleanOperator());
                }
                listFields.add(listField);
            }
        }
        // The adapter keeps a reference to this list and changes its items in place, so OK reads
        // the state the user left.
        final BooleanFieldListAdapter booleanFieldListAdapter = new BooleanFieldListAdapter(activity, listFields);
        listView.setAdapter(booleanFieldListAdapter);

        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        // Cancel only closes the dialog; completionListener is not called and the model's
        // selection is left as it was.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        TextView ok = (TextView) v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checked rows are stored. An unchecked row's operator is dropped even if the
                // user changed it.
                List<ListField> listFields = booleanFieldListAdapter.getSelectedListFields();
                fieldControlModel.setSelectedValues(listFields);
                completionListener.complete(true);
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Backs the boolean group dialog. Each row has a title, a checkbox for whether the field is
     * used, and an image toggle that moves through OR, AND and NOT. All state lives on the
     * ListField items, not on the row views.
     */
    private class BooleanFieldListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty initial list with the caller's list and does not
         * copy it.
         */
        List<ListField> listFields = new ArrayList<ListField>();
        Context context;

        public BooleanFieldListAdapter(Context context, List<ListField> listFields) {
            this.listFields = listFields;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listFields.size();
        }

        @Override
        public ListField getItem(int i) {
            return listFields.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Inflated with attachToRoot false, because the ListView attaches the row itself.
            if (rowView == null) {
                rowView = LayoutInflater.from(context).inflate(R.layout.list_item_boolean_toggle_and_checkbox, parent, false);
            }
            // The ViewHolder is cached in the row's tag, so findViewById runs once per inflated
            // row.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            if (holder == null) {
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            }

            final ListField listField = getItem(position);
            final ViewHolder holderFinal = holder;
            holder.checkBox.setChecked(listField.isChecked());
            // Flips the field's checked state on the model and sets the checkbox to match, showing
            // the operator toggle only while the field is checked.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newCheckedState;
                    if (!listField.isChecked()) {
                        newCheckedState = true;
                    } else {
                        newCheckedState = false;
                    }
                    ((CheckBox) v).setChecked(newCheckedState);
                    listField.setChecked(newCheckedState);
                    // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does
                    // not shift when the box is checked.
                    int i = newCheckedState ? View.VISIBLE : View.INVISIBLE;
                    holderFinal.booleanToggle.setVisibility(i);
                }
            });
            // Replaces any change listener left on a recycled checkbox with one that does nothing.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // do nothing

                }
            });

            // Called on every bind, so a recycled row shows the operator of the field now at its
            // position.
            updateToggleWithCorrectImage(holder.booleanToggle, listField);

            if (listField.isChecked()) {
                holder.booleanToggle.setVisibility(View.VISIBLE);
            } else {
                holder.booleanToggle.setVisibility(View.INVISIBLE);
            }

            // Each tap moves the field to the next operator and redraws the image.
            holder.booleanToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceToggleState(listField);
                    updateToggleWithCorrectImage((ImageView) view, listField);
                }
            });

            holder.title.setText(listField.getLabel());

            return rowView;
        }

        /**
         * Returns a new list of the checked fields, in adapter order, sharing the ListField
         * objects with the adapter.
         */
        public List<ListField> getSelectedListFields() {
            List<ListField> selectedListFields = new LinkedList<ListField>();
            for (ListField listField : listFields) {
                if (listField.isChecked()) {
                    selectedListFields.add(listField);
                }
            }
            return selectedListFields;
        }

        /**
         * Cycles OR → AND → NOT → OR. An operator outside these three is left unchanged.
         */
        private void advanceToggleState(ListField listField) {
            if ("OR".equals(listField.getBooleanOperator())) {
                listField.setBooleanOperator("AND");
            } else if ("AND".equals(listField.getBooleanOperator())) {
                listField.setBooleanOperator("NOT");
            } else if ("NOT".equals(listField.getBooleanOperator())) {
                listField.setBooleanOperator("OR");
            }
        }

        /**
         * Maps each of the three operators to its drawable. Any other value leaves the image the
         * row already had, which may belong to a recycled row.
         */
        private void updateToggleWithCorrectImage(ImageView v, ListField listField) {
            if ("OR".equals(listField.getBooleanOperator())) {
                v.setImageResource(R.drawable.tag_boolean_or);
            } else if ("AND".equals(listField.getBooleanOperator())) {
                v.setImageResource(R.drawable.tag_boolean_and);
            } else if ("NOT".equals(listField.getBooleanOperator())) {
                v.setImageResource(R.drawable.tag_boolean_not);
            }
        }

        /**
         * Caches the three child views of a row so they are looked up once per inflated view.
         */
        private class ViewHolder {
            TextView title = null;
            ImageView booleanToggle = null;
            CheckBox checkBox = null;

            ViewHolder(View row) {
                title = (TextView) row.findViewById(R.id.title);
                booleanToggle = (ImageView) row.findViewById(R.id.boolean_toggle);
                checkBox = (CheckBox) row.findViewById(R.id.check_box);
            }
        }
    }

    /**
     * Wraps a plain AlertDialog in a SimpleDialogFragment so that the activity's fragment manager
     * shows it and handles its lifecycle.
     */
    public void showSimpleDialogFragment(String title, String message, final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // Lets a tap outside the dialog close it.
        dialog.setCanceledOnTouchOutside(true);
        SimpleDialogFragment errorFragment = new SimpleDialogFragment();
        errorFragment.setDialog(dialog);
        errorFragment.show(activity.getFragmentManager(), "fragment_tag_simple_error_dialog");
    }

    /**
     * Opens the actions dialog for a group of listing IDs. Results go back to callbackFragment
     * through the target fragment link with request code 1.
     */
    public void showListingActionsDialog(ArrayList<String> listingIds, Fragment callbackFragment) {
        ListingActionsDialogFragment listingActionsDialogFragment = ListingActionsDialogFragment.newInstance(listingIds);
        listingActionsDialogFragment.setTargetFragment(callbackFragment, 1);
        listingActionsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), FRAGMENT_TAG_DIALOG_LISTING_ACTIONS);
    }

    /**
     * The same as the overload above, but for one Listing object.
     */
    public void showListingActionsDialog(Listing listing, Fragment callbackFragment) {
        ListingActionsDialogFragment listingActionsDialogFragment = ListingActionsDialogFragment.newInstance(listing);
        listingActionsDialogFragment.setTargetFragment(callbackFragment, 1);
        listingActionsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), FRAGMENT_TAG_DIALOG_LISTING_ACTIONS);
    }

    /**
     * Passes the listing IDs and the portal action to ContactsDialogFragment through a Bundle with
     * fixed keys, so those keys must match what that fragment reads.
     */
    public void showPortalActionDialog(List<String> listingIds, String portalAction) {
        final Bundle args = new Bundle();
        // Bundle.putStringArrayList takes an ArrayList, so the list is turned into one first.
        ArrayList<String> listingIdsArrayList = GeneralUtil.getArrayListForList(listingIds);
        args.putStringArrayList("listing_ids", listingIdsArrayList);
        args.putString("portal_action", portalAction);
        ContactsDialogFragment contactsDialogFragment = ContactsDialogFragment.newInstance(args);
        contactsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_portal_action_dialog");
    }

    /**
     * The saved-search form of the portal action dialog, using the same tag and the same
     * portal_action key but passing saved_search_id instead of listing IDs.
     */
    public void showPortalActionDialog(String savedSearchId, String portalAction) {
        final Bundle args = new Bundle();
        args.putString("saved_search_id", savedSearchId);
        args.putString("portal_action", portalAction);
        ContactsDialogFragment contactsDialogFragment = ContactsDialogFragment.newInstance(args);
        contactsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_portal_action_dialog");
    }

    /**
     * Opens the cart chooser for the given listings and contact, passing them under fixed Bundle
     * keys.
     */
    public void showAddToCartDialog(List<String> listingIds, String contactId) {
        final Bundle args = new Bundle();
        ArrayList<String> listingIdsArrayList = GeneralUtil.getArrayListForList(listingIds);
        args.putStringArrayList("listing_ids", listingIdsArrayList);
        args.putString("contact_id", contactId);
        CartsDialogFragment cartsDialogFragment = CartsDialogFragment.newInstance(args);
        cartsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_add_to_cart");
    }

    /**
     * Opens the dialog that offers a choice between a personal or a portal collection for the
     * given listings.
     */
    public void showPersonalOrPortalChooserDialog(List<String> listingIds) {
        ArrayList<String> listingIdsArrayList = GeneralUtil.getArrayListForList(listingIds);
        PersonalOrPortalDialogFragment collectionsDialogFragment = PersonalOrPortalDialogFragment.newInstance(listingIdsArrayList);
        collectionsDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_personal_or_portal_chooser");
    }

    /**
     * Opens the name dialog in COLLECTION mode, with the listings and the contact they belong to.
     */
    public void showSaveCollectionWithNameDialog(List<String> listingIds, String contactId) {
        ArrayList<String> listingIdsArrayList = GeneralUtil.getArrayListForList(listingIds);
        SaveWithNameDialogFragment saveWithNameDialogFragment = SaveWithNameDialogFragment.newInstance(SaveWithNameDialogFragment.Mode.COLLECTION, listingIdsArrayList, contactId);
        saveWithNameDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_save_with_name_dialog");
    }

    /**
     * Delegates with an empty tag.
     */
    public void showSaveAsDialog(String filter) {
        showSaveAsDialog(filter, "");
    }

    /**
     * Opens the name dialog in FILTER_SAVE_AS mode for the given filter string and tag.
     */
    public void showSaveAsDialog(String filter, String tag) {
        SaveWithNameDialogFragment saveWithNameDialogFragment = SaveWithNameDialogFragment.newInstance(SaveWithNameDialogFragment.Mode.FILTER_SAVE_AS, filter, tag);
        saveWithNameDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_save_with_name_dialog");
    }

    /**
     * Opens the rename dialog, pre-filled with the current name of the saved search.
     */
    public void showRenameDialog(String savedSearchId, String savedSearchName) {
        RenameDialogFragment renameDialogFragment = RenameDialogFragment.newInstance(savedSearchId, savedSearchName);
        renameDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_rename_dialog");
    }

    /**
     * Opens the name dialog in PORTAL_FILTER_SAVE_AS mode; unlike the other save-as path, no tag
     * is passed.
     */
    public void showPortalSaveAsDialog(String filter) {
        SaveWithNameDialogFragment saveWithNameDialogFragment = SaveWithNameDialogFragment.newInstance(SaveWithNameDialogFragment.Mode.PORTAL_FILTER_SAVE_AS, filter);
        saveWithNameDialogFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_save_with_name_dialog");
    }

    /**
     * Shows the search filter, unless a fragment with the same tag is already attached, so
     * repeated taps do not stack copies.
     */
    public void showFilterDialog(ResultsFragment resultsFragment, LocationItemHolder locationItemHolder) {
        SearchFilterFragment searchFilterFragment = (SearchFilterFragment) FlexMlsApplication.getInstance().getMainActivity().getFragmentManager().findFragmentByTag("fragment_tag_filter");
        if (searchFilterFragment == null) {
            searchFilterFragment = SearchFilterFragment.newInstance(resultsFragment, locationItemHolder);
            searchFilterFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_filter");
        }
    }


    /**
     * The type bound requires a Fragment that also implements LocationItemHolderProperty, and that
     * fragment is passed to the browse dialog.
     */
    public <T extends Fragment & LocationItemHolderProperty> void showBrowseLocationsDialog(T fragmentWithLocations,
                                                                                            LocationItemHolder locationItemHolder, String propertyTypesSearchParam) {
        BrowseLocationsFragment browseLocationsFragment = BrowseLocationsFragment.newInstance(fragmentWithLocations, locationItemHolder, propertyTypesSearchParam);
        browseLocationsFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_browse_locations");
    }

    /**
     * Returns the fragment so the caller can dismiss it later; this one uses the given activity's
     * fragment manager, not the main activity's.
     */
    public ProgressBarDialog showProgressBarDialog(Activity activity) {
        ProgressBarDialog progressBarDialog = new ProgressBarDialog();
        progressBarDialog.show(activity.getFragmentManager(), "fragment_tag_progress_bar");
        return progressBarDialog;
    }

    /**
     * Opens a searchable list for one location field. The parent BrowseLocationsFragment, the
     * holder and the property-type search parameter are passed through.
     */
    public void showSearchableLocationListDialog(BrowseLocationsFragment browseLocationsFragment, LocationField locationField,
                                                 LocationItemHolder locationItemHolder, String propertyTypesSearchParam) {
        SearchableLocationListFragment searchableLocationListFragment = SearchableLocationListFragment.newInstance(browseLocationsFragment, locationField, locationItemHolder, propertyTypesSearchParam);
        searchableLocationListFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_searchable_location_list");
    }

    /**
     * Opens the field picker. It gets the property types, the fields already filtered on and the
     * fields to leave out, along with the filter fragment it works with.
     */
    public void showAddFieldsDialog(ArrayList<String> propertyTypes, ArrayList<String> filteredFields, ArrayList<String> excludedFields, SearchFilterFragment searchFilterFragment) {
        AddFilterFieldFragment addFilterFieldFragment = AddFilterFieldFragment.newInstance(propertyTypes, filteredFields, excludedFields, searchFilterFragment);
        addFilterFieldFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_add_fields");
    }

    /**
     * Opens the hot sheet filter with the current time frame, property types and location holder.
     */
    public void showHotSheetFilter(HotSheetFragment hotSheetFragment, HotSheetTimeFrame timeFrame, List<PropertyType> propertyTypes,
                                   LocationItemHolder locationItemHolder) {
        HotSheetFilterFragment hotSheetFilterFragment = HotSheetFilterFragment.newInstance(hotSheetFragment, timeFrame, propertyTypes, locationItemHolder);
        hotSheetFilterFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_hot_sheet_filter");
    }

    /**
     * The answer goes back to targetFragment under requestCode, so callers tell their dialogs
     * apart by that code.
     */
    public void showOkCancelDialog(String message, String okTitle, Fragment targetFragment, int requestCode) {
        OkCancelDialogFragment okCancelFragment = OkCancelDialogFragment.newInstance(message, okTitle, targetFragment, requestCode);
        okCancelFragment.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "fragment_tag_ok_cancel");
    }


}
