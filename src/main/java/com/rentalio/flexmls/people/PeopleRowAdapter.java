/*
 * Base list adapter for the People rows: each row inflates the given layout or reuses the recycled
 * row, finds its name and initials views, and passes them with the item to the subclass's render.
 * getView is final, so subclasses only fill in the views.
 */
package com.rentalio.flexmls.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;

abstract class PeopleRowAdapter<T> extends ArrayAdapter<T> {
    private final int resource;
    private Context context;

    PeopleRowAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView initials = (TextView) convertView.findViewById(R.id.initials_text_view);

        render(initials, name, super.getItem(position));

        return convertView;
    }

    /**
     * Trims first; null or blank gives "", otherwise the first character uppercased, so " ann"
     * gives "A".
     */
    protected static String getInitial(String input) {
        if (input != null) {
            input = input.trim();
            return (!input.isEmpty()) ? input.substring(0, 1).toUpperCase() : "";
        } else {
            return "";
        }
    }

    protected abstract void render(TextView initials, TextView name, T data);
}
