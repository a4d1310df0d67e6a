/*
 * Renders a contact row: the display name goes in the name view and, when the row has an initials
 * view, up to two uppercase initials come from the first and last space-separated words of that
 * name.
 */
package com.rentalio.flexmls.people;

import android.content.Context;
import android.widget.TextView;

import com.rentalio.flexmls.api.ContactInfo;

class ContactRowAdapter extends PeopleRowAdapter<ContactInfo> {
    ContactRowAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void render(TextView initialsView, TextView nameView, ContactInfo data) {
        nameView.setText(data.getDisplayName());
        if (initialsView != null) {
            String firstName = null;
            String lastName = null;

			String[] names = data.getDisplayName().split(" ");
			switch(names.length) {
				case 0:
					//
					// Nothing to take initials from; both names stay null and
					// render as empty strings
					//
					break;
				// Falls through into case 1, so two words set both names: "Ann Lee" gives "AL".
				case 2:
					lastName = names[1];
				case 1:
					firstName = names[0];
					break;
				default:
					firstName = names[0];
					lastName = names[names.length-1];
					break;
			}

			String displayInitials = String.format("%s%s", getInitial(firstName), getInitial(lastName));
			String finalInitials = displayInitials.trim();

            initialsView.setText(finalInitials);
        }
    }
}
