/*
 * Binds ListField objects to rows with a checkbox, a title and an operator toggle, editing those
 * objects in place as the user taps. Checking a row shows its toggle, and tapping the toggle
 * cycles the field's operator through OR, AND and NOT and swaps the image. getSelectedListFields
 * reads the checked state back from the same objects, so the list passed in carries the user's
 * choices.
 */
package com.rentalio.flexmls.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BooleanFieldListAdapter extends BaseAdapter {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BooleanFieldListAdapter.class);

    /**
     * The empty list is replaced by the constructor's argument, which the adapter keeps and reads
     * directly.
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
        // Row position doubles as the id.
        return i;
    }

    private class ViewHolder {
        TextView title = null;
        ImageView booleanToggle = null;
        CheckBox checkBox = null;

        ViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.title);
            booleanToggle = (ImageView) v.findViewById(R.id.boolean_toggle);
            checkBox = (CheckBox) v.findViewById(R.id.check_box);
        }
    }


    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {

        if(v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.list_item_boolean_toggle_and_checkbox, viewGroup, false);
        }

        // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
        // once per row view.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(holder);
        }

        final ListField listField = getItem(i);

        holder.checkBox.setChecked(listField.isChecked());
        final ViewHolder holderFinal = holder;
        // Listeners are set on every bind so a recycled row acts on its current ListField, not the
        // one it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state comes from the model rather than the checkbox and is written to
                // both, keeping them in step; the toggle appears only for checked rows.
                boolean isChecked = !listField.isChecked();
                CheckBox cb = (CheckBox) view;
                cb.setChecked(isChecked);
                listField.setChecked(isChecked);
                int toggleVisibility = isChecked ? View.VISIBLE : View.INVISIBLE;
                holderFinal.booleanToggle.setVisibility(toggleVisibility);
            }
        });

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        updateToggleWithCorrectImage(holder.booleanToggle, listField);

        // INVISIBLE rather than GONE keeps the toggle's space, so the row layout doesn't change
        // when a row is checked.
        if(listField.isChecked()) {
            holder.booleanToggle.setVisibility(View.VISIBLE);
        }
        else {
            holder.booleanToggle.setVisibility(View.INVISIBLE);
        }
        holder.booleanToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advanceToggleState(listField);
                updateToggleWithCorrectImage((ImageView) view, listField);
            }
        });

        holder.title.setText(listField.getLabel());
        return v;
    }

    public List<ListField> getSelectedListFields() {
        // Checked fields in list order; empty when none is checked.
        List<ListField> selectedListFields = new LinkedList<ListField>();
        for(ListField listField : listFields) {
            if(listField.isChecked()) {
                selectedListFields.add(listField);
            }
        }
        return selectedListFields;
    }

    private void advanceToggleState(ListField listField) {
        // Cycles OR to AND to NOT and back to OR; any other operator, null included, is left
        // unchanged.
        if("OR".equals(listField.getBooleanOperator())) {
            listField.setBooleanOperator("AND");
        }
        else if("AND".equals(listField.getBooleanOperator())) {
            listField.setBooleanOperator("NOT");
        }
        else if("NOT".equals(listField.getBooleanOperator())) {
            listField.setBooleanOperator("OR");
        }
    }

    private void updateToggleWithCorrectImage(ImageView imageView, ListField listField) {
        // An operator outside these three leaves the image view's current image in place.
        if("OR".equals(listField.getBooleanOperator())) {
            imageView.setImageResource(R.drawable.tag_boolean_or);
        }
        else if("AND".equals(listField.getBooleanOperator())) {
            imageView.setImageResource(R.drawable.tag_boolean_and);
        }
        else if("NOT".equals(listField.getBooleanOperator())) {
            imageView.setImageResource(R.drawable.tag_boolean_not);
        }
    }

}
