/*
 * Adapter that shows each ContactInfo's display name in a CheckedTextView row inflated from the
 * given layout resource, reusing recycled rows when the list offers them.
 */
package com.rentalio.flexmls.listingactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.rentalio.flexmls.api.ContactInfo;

public class ContactAdapter extends ArrayAdapter<ContactInfo> {
    private final int resource;
    private Context context;

    public ContactAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) convertView;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = (CheckedTextView) inflater.inflate(resource, parent, false);
        }
        ContactInfo agentInfo = getItem(position);
        view.setText(agentInfo.getDisplayName());
        return view;
    }
}
