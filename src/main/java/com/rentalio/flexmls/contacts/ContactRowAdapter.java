package com.rentalio.flexmls.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.Date;

/**
 * One contacts_list_row per ContactInfo, showing name, initials and last activity.
 */
public class ContactRowAdapter extends ArrayAdapter<ContactInfo> {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ContactRowAdapter.class);
    static final String LAST_ACTIVE_DATE_FORMAT_RECENT = "MMMM d";
    static final String LAST_ACTIVE_DATE_FORMAT_OLD = "MMMM yyyy";

    /**
     * Construct and return a new instance of this class
     *
     * @param context The caller's Context
     */
    public ContactRowAdapter(Context context) {
        super(context, R.layout.contacts_list_row);
    }

    /**
     * Called when a row view is displayed for the ListAdapter. The row view should be created on the
     * first call and then cached on the calling view. Subsequent calls should return the cached view
     *
     * @param position    The position of the row view
     * @param convertView The cached view, may be null
     * @param parent      The parent ViewGroup
     * @return The new or cached view to display
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and every field is rewritten below so no value carries
        // over from another contact.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.contacts_list_row, parent, false);
        } else {
            rowView = convertView;
        }

        TextView nameTextView = (TextView) rowView.findViewById(R.id.name);
        TextView isActiveTextView = (TextView) rowView.findViewById(R.id.last_login);
        TextView lastActiveTextView = (TextView) rowView.findViewById(R.id.last_activity);
        TextView initialsTextView = (TextView) rowView.findViewById(R.id.initials_text_view);

        ContactInfo ci = super.getItem(position);
        nameTextView.setText(ci.getDisplayName());

        initialsTextView.setText(GeneralUtil.getInitials(ci.getGivenName(), ci.getFamilyName(), ci.getDisplayName()));

        Date lastActive = getLastActiveDate(ci);

        // With a date, the last_login text shows the relative date and the last_activity view is
        // visible. Without one, the text reads "never" and last_activity is hidden.
        if (lastActive != null) {
            lastActiveTextView.setVisibility(View.VISIBLE);
            // Both patterns are passed: month and day for recent dates, month and year for older
            // ones; DateUtil picks between them.
            isActiveTextView.setText(DateUtil.formatDateRelatively1(getContext(), lastActive, LAST_ACTIVE_DATE_FORMAT_RECENT, LAST_ACTIVE_DATE_FORMAT_OLD));
        } else {
            lastActiveTextView.setVisibility(View.GONE);
            isActiveTextView.setText(R.string.never);
        }

        return rowView;
    }

    /**
     * Parses the last active date of the provided ContactInfo object's portal
     *
     * @param ci The ContactInfo object in question
     * @return The parsed last active Date, or null if the contact has no portal
     */
    static Date getLastActiveDate(ContactInfo ci) {
        // Stays null when the contact has no portal, which shows the row as never active.
        Date lastActive = null;
        ContactInfo.Portal portal = ci.getPortal();
        if (portal != null) {
            String lastActiveStr = portal.getLastActive();
            // The portal's last active string is parsed with a date-time pattern ending in a zone
            // offset.
            lastActive = DateUtil.parse(lastActiveStr, "yyyy-MM-dd'T'HH:mm:ssZ");
        }
        return lastActive;
    }

}
