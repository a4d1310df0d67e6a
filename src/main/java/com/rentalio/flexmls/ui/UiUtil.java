package com.rentalio.flexmls.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.common.DateFieldControl;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.IntentHelper;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the keyboard, text fields, toasts, images, list rows, contact rows and the
 * property type, status and field value choosers.
 */
public class UiUtil {

    public interface PropertyTypesDialogCallback {
        void propertyTypesSelected(List<PropertyType> propertyTypes);
    }

    /**
     * show true opens the soft keyboard for view with the SHOW_* flags. show false closes it from
     * view's window with the HIDE_* flags. A null view (no focus) does nothing.
     */
    public static void showKeyboard(Context context, View view, int flags, boolean show) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, flags);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public static String trim(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Blank text, spaces only included, counts as empty.
     */
    public static boolean isEmpty(TextView textView) {
        return trim(textView).isEmpty();
    }

    /**
     * True when the trimmed text of any field differs from the original at the same index. A null
     * original matches an empty field.
     */
    public static boolean diff(String[] originals, TextView[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (!trim(fields[i]).equals(Strings.nullToEmpty(originals[i]))) {
                return true;
            }
        }
        return false;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Long toast, shown top center.
     */
    public static void showToast(int string) {
        Toast toast = Toast.makeText(FlexMlsApplication.getInstance().getContext(), string, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * A listing without photos has an empty uri and gets the no-image picture.
     */
    public static void loadImage(Context context, String uri, ImageView imageView) {
        if (Strings.isNullOrEmpty(uri)) {
            Picasso.with(context).load(R.drawable.no_img_available_list).into(imageView);
        } else {
            Picasso.with(context).load(uri).error(R.drawable.no_img_available_list).into(imageView);
        }
    }

    /**
     * The first page lines up with the content on its left; every later page peeks at the one
     * before by as much as the right padding shows of the next.
     */
    public static void setVariablePagerLeftPadding(ViewPager viewPager, int position) {
        viewPager.setPadding(position == 0 ? 0 : viewPager.getPaddingRight(), viewPager.getPaddingTop(),
                viewPager.getPaddingRight(), viewPager.getPaddingBottom());
    }

    public static void addListItem(Activity activity, ViewGroup container, int layout, int icon, int title,
                                   View.OnClickListener listener) {
        addListItem(activity, container, layout, icon, activity.getString(title), listener);
    }

    /**
     * Adds a row of layout with icon (0 for none) left of the title in its left_text view. A null
     * listener leaves the row unclickable.
     */
    public static View addListItem(Activity activity, ViewGroup container, int layout, int icon, String title,
                                   View.OnClickListener listener) {
        View row = activity.getLayoutInflater().inflate(layout, container, false);
        TextView titleView = (TextView) row.findViewById(R.id.left_text);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        container.addView(row);
        return row;
    }

    public static void addListItemTwo(Activity activity, ViewGroup container, int layout, int icon, int title,
                                      String value, View.OnClickListener listener) {
        addListItemTwo(activity, container, layout, icon, activity.getString(title), value, listener);
    }

    /**
     * Like addListItem, with value in the row's right_text view.
     */
    public static void addListItemTwo(Activity activity, ViewGroup container, int layout, int icon, String title,
                                      String value, View.OnClickListener listener) {
        View row = addListItem(activity, container, layout, icon, title, listener);
        ((TextView) row.findViewById(R.id.right_text)).setText(value);
    }

    /**
     * Row with the phone type and number, a call button and, for type "Mobile", a text message
     * button.
     */
    public static View createPhoneView(final Activity activity, String type, final String number) {
        View phoneView = activity.getLayoutInflater().inflate(R.layout.contact_phone_layout, null);
        ((TextView) phoneView.findViewById(R.id.type_text_view)).setText(type);
        ((TextView) phoneView.findViewById(R.id.phone_number)).setText(number);
        View textMessageView = phoneView.findViewById(R.id.text_message_image_view);
        if ("Mobile".equalsIgnoreCase(type)) {
            textMessageView.setVisibility(View.VISIBLE);
            textMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.composeMmsMessage(activity, "", null, number);
                }
            });
        } else {
            textMessageView.setVisibility(View.GONE);
        }
        phoneView.findViewById(R.id.phone_call_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.dialPhoneNumber(number, activity);
            }
        });
        return phoneView;
    }

    /**
     * Row with the e-mail type and address. Tapping the address starts an e-mail to it.
     */
    public static View createEmailView(final Activity activity, String type, final String address) {
        View emailView = activity.getLayoutInflater().inflate(R.layout.contact_line_item_layout, null);
        ((TextView) emailView.findViewById(R.id.type_text_view)).setText(type);
        TextView detailsTextView = (TextView) emailView.findViewById(R.id.details_text_view);
        detailsTextView.setText(address);
        detailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.composeEmail(new String[]{address}, "", null, activity);
            }
        });
        return emailView;
    }

    /**
     * Adds a bubble with the field's label and its OR/AND/NOT tag to the flow layout.
     */
    public static void addSelectedListField(Activity activity, ListField listField, ViewGroup flowLayout) {
        TextView bubble = (TextView) activity.getLayoutInflater().inflate(R.layout.bubble_text_view, flowLayout, false);
        bubble.setText(listField.getLabel());
        int tag = 0;
        if ("OR".equals(listField.getBooleanOperator())) {
            tag = R.drawable.tag_boolean_or;
        } else if ("AND".equals(listField.getBooleanOperator())) {
            tag = R.drawable.tag_boolean_and;
        } else if ("NOT".equals(listField.getBooleanOperator())) {
            tag = R.drawable.tag_boolean_not;
        }
        bubble.setCompoundDrawablesWithIntrinsicBounds(tag, 0, 0, 0);
        flowLayout.addView(bubble);
    }

    /**
     * Sets the checked state of every row, so rows not in selected are cleared too. Matching uses
     * the items' equals().
     */
    public static <T> void initCheckedItems(ListView listView, List<T> selected) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            listView.setItemChecked(i, selected.contains(listView.getItemAtPosition(i)));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> getCheckedItems(ListView listView) {
        List<T> checked = new LinkedList<T>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                checked.add((T) listView.getItemAtPosition(positions.keyAt(i)));
            }
        }
        return checked;
    }

    /**
     * Untitled dialog holding layout, with title in its title view, the progress bar hidden and a
     * Cancel button that just dismisses; callers replace that listener when Cancel must do more.
     */
    private static Dialog createChooserDialog(Activity activity, int layout, String title) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = activity.getLayoutInflater().inflate(layout, null);
        v.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * Multi-choice list of all property types. Ok hands the checked types to cb; Cancel only
     * dismisses.
     */
    public static void showPropertyTypesDialog(Activity activity, List<PropertyType> selectedPropertyTypes,
                                               final PropertyTypesDialogCallback cb) {
        final Dialog dialog = createChooserDialog(activity, R.layout.multi_choice_dialog,
                activity.getString(R.string.propertyTypeDialogTitle));
        final ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter must be attached before initCheckedItems, which walks its rows.
        listView.setAdapter(new ArrayAdapter<PropertyType>(activity, R.layout.checked_text_view,
                FlexMlsApplication.getInstance().getDataManager().getPropertyTypes()));
        initCheckedItems(listView, selectedPropertyTypes);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.propertyTypesSelected(UiUtil.<PropertyType>getCheckedItems(listView));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Status list with one date control per off-market status that has a searchable date field.
     * Ok stores the statuses on the helper (none checked means all) and calls callback.ok();
     * Cancel calls callback.cancel().
     */
    public static void showStatusesDialog(final CallbackOkCancel callback, final ViewResultsHelper viewResultsHelper,
                                          Activity activity) {
        final Dialog dialog = createChooserDialog(activity, R.layout.status_selection_dialog,
                activity.getString(R.string.status));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ViewGroup offMarketDatesContainer = (ViewGroup) dialog.findViewById(R.id.off_market_dates_container);
        List<FieldControlModel> offMarketDateFieldModels = viewResultsHelper.getOffMarketDateFieldModels();
        final List<DateFieldControl> offMarketDateFieldControls = new LinkedList<DateFieldControl>();
        if (offMarketDateFieldModels == null || offMarketDateFieldModels.isEmpty()) {
            offMarketDateFieldModels = new LinkedList<FieldControlModel>();
            for (StandardStatusName statusName : StandardStatusName.values()) {
                // Active and Active Under Contract are on the market; Deleted has no date field.
                if (statusName == StandardStatusName.Active || statusName == StandardStatusName.ActiveUnderContract
                        || statusName.getStandardDateField() == null) {
                    continue;
                }
                Field sparkField = FlexMlsApplication.getInstance().getDataManager().getField(statusName.getStandardDateField().name());
                if (sparkField.isSearchable()) {
                    FieldControlModel model = new FieldControlModel();
                    model.setField(sparkField);
                    offMarketDateFieldModels.add(model);
                }
            }
        }
        // Stored models are reused, so dates entered earlier show up again.
        for (FieldControlModel model : offMarketDateFieldModels) {
            offMarketDateFieldControls.add(new DateFieldControl(offMarketDatesContainer, model));
        }
        viewResultsHelper.setOffMarketDateFieldModels(offMarketDateFieldModels);

        final ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The list does not scroll on its own; it is as tall as its rows.
        listView.setScrollContainer(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new ArrayAdapter<ListField>(activity, R.layout.checked_text_view,
                FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses()));
        setListViewHeightBasedOnChildren(listView);
        initCheckedItems(listView, viewResultsHelper.getSelectedPropertyStatuses());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListField status = (ListField) listView.getItemAtPosition(position);
                // The status text without spaces must name a StandardStatusName constant.
                String dateFieldName = StandardStatusName.valueOf(status.getStandardStatusNoSpaces())
                        .getStandardDateFieldNameOrBlank();
                // Checking a status switches on the date control of its date field; the list has
                // already updated the checked state.
                for (DateFieldControl dateFieldControl : offMarketDateFieldControls) {
                    if (dateFieldControl.getField().getFieldName().equals(dateFieldName)) {
                        dateFieldControl.setFieldChecked(listView.getCheckedItemPositions().get(position), true);
                    }
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.cancel();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ListField> propertyStatuses = viewResultsHelper.getSelectedPropertyStatusesFromListView(listView);
                if (propertyStatuses.isEmpty()) {
                    viewResultsHelper.setSelectedPropertyStatusesToAll();
                } else {
                    viewResultsHelper.setSelectedPropertyStatuses(propertyStatuses);
                }
                dialog.dismiss();
                callback.ok();
            }
        });
        dialog.show();
    }

    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * The field's values are fetched each time; until they arrive a spinner shows and the list is
     * empty. Only values applying to one of propertyTypes are offered. Ok stores the checked
     * values on the model (possibly none) and completes true; Cancel completes false.
     */
    public static void showFieldValueChooserDialog(final FieldControlModel fieldControlModel, final Activity activity,
                                                   final List<PropertyType> propertyTypes,
                                                   final CompletionListener completionListener) {
        final Dialog dialog = createChooserDialog(activity, R.layout.multi_choice_dialog,
                fieldControlModel.getField().getLabel());
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        final ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The resource uri reads like /v1/<domain>/<field>, so the third part is the domain.
        String domain = fieldControlModel.getField().getResourceUri().split("/", 4)[2];
        final String fieldName = fieldControlModel.getField().getFieldName();
        Map<String, String> filters = new HashMap<>();
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Field>>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getFieldList(domain, fieldName, filters)) {
            @Override
            protected void doHandleResult(SparkResponse<Map<String, Field>> response) {
                Field fullSparkField = response.getResponseData().getResults().get(0).get(fieldName);
                fieldControlModel.getField().setFieldList(fullSparkField.getFieldList());
                done();
            }

            /**
             * On failure the values the model already holds are offered.
             */
            @Override
            protected void callFailed(Throwable throwable) {
                super.callFailed(throwable);
                done();
            }

            private void done() {
                progressBar.setVisibility(View.GONE);
                List<ListField> values = new LinkedList<ListField>();
                for (ListField listField : fieldControlModel.getField().getFieldList()) {
                    for (PropertyType propertyType : propertyTypes) {
                        if (listField.getAppliesTo().contains(propertyType.getCode())) {
                            values.add(listField);
                            break;
                        }
                    }
                }
                listView.setAdapter(new ArrayAdapter<ListField>(activity, R.layout.checked_text_view, values));
                initCheckedItems(listView, fieldControlModel.getSelectedValues());
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                completionListener.complete(false);
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldControlModel.setSelectedValues(UiUtil.<ListField>getCheckedItems(listView));
                dialog.dismiss();
                completionListener.complete(true);
            }
        });
        dialog.show();
    }

    /**
     * Lists the Boolean fields of the model's field group in group order, each with a checkbox
     * and an OR/AND/NOT toggle, starting from the model's selection. Ok stores the checked fields
     * and completes true; Cancel drops the edits.
     */
    public static void showBooleanFieldGroupChooserDialog(final FieldControlModel fieldControlModel, Activity activity,
                                                          final CompletionListener completionListener) {
        FOSFieldGroup fieldGroup = FlexMlsApplication.getInstance().getDataManager()
                .getFieldGroup(fieldControlModel.getBooleanFieldGroupName());
        final Dialog dialog = createChooserDialog(activity, R.layout.multi_choice_dialog, fieldGroup.getLabel());
        List<ListField> selectedValues = fieldControlModel.getSelectedValues();
        List<ListField> listFields = new LinkedList<ListField>();
        for (String fieldName : fieldGroup.getOrderedFieldNames()) {
            Field sparkField = FlexMlsApplication.getInstance().getDataManager().getField(fieldName);
            if (FieldType.Boolean.equals(sparkField.getFieldType())) {
                ListField listField = new ListField();
                listField.setName(fieldName);
                listField.setLabel(sparkField.getLabel());
                listField.setBooleanOperator("OR");
                // A field in the earlier selection keeps its checked state and operator.
                int index = selectedValues.indexOf(listField);
                if (index >= 0) {
                    listField.setChecked(selectedValues.get(index).isChecked());
                    listField.setBooleanOperator(selectedValues.get(index).getBooleanOperator());
                }
                listFields.add(listField);
            }
        }
        final BooleanFieldListAdapter adapter = new BooleanFieldListAdapter(activity, listFields);
        ((ListView) dialog.findViewById(R.id.list_view)).setAdapter(adapter);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldControlModel.setSelectedValues(adapter.getSelectedListFields());
                completionListener.complete(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
