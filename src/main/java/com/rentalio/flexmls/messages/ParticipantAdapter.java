/*
 * ArrayAdapter that renders each participant row as a full name plus a short initials badge. For
 * participants whose user type is "Contact", initials come from the first and last space-separated
 * words of the name. Other types use GeneralUtil.getInitials. A null item shows the
 * unknown-correspondent text with empty initials and logs a data anomaly.
 */
package com.rentalio.flexmls.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

public class ParticipantAdapter extends ArrayAdapter<Message.Participant> {
    private Context context;
    private final int resource;

    public ParticipantAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public final View getView(int position, View itemView, final ViewGroup viewGroup) {
        View rowView = itemView;
        // The inflater is fetched on every call but only used when no row view is available for
        // reuse.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == rowView) {
            rowView = inflater.inflate(resource, viewGroup, false);
        }
        TextView nameTextView = (TextView) rowView.findViewById(R.id.name);
        TextView initialsTextView = (TextView) rowView.findViewById(R.id.initials_text_view);

        Message.Participant p = super.getItem(position);

        render(initialsTextView, nameTextView, p);

        return rowView;
    }

    private void render(TextView initialsTextView, TextView nameTextView, Message.Participant p) {
        String initials;
        if (p != null) {
            nameTextView.setText(p.getName());

            if ("Contact".equals(p.getUserType())) {
                // Derive initials from the first and last words of the name
                String first = null;
                String last = null;
                // Splitting on single spaces keeps empty parts between double spaces; only an
                // all-space name gives zero parts. Examples: "Mary Ann Lee" gives "ML", "Cher"
                // gives "C", and " Ann" gives "A" because its first part is empty.
                String[] names = p.getName().split(" ");
                int numberOfNames = names.length;
                switch (numberOfNames) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        first = names[0];
                        break;
                    }
                    case 2: {
                        first = names[0];
                        last = names[1];
                        break;
                    }
                    default: {
                        first = names[0];
                        last = names[names.length-1];
                        break;
                    }
                }
                initials = String.format("%s%s",
                        getInitial(first),
                        getInitial(last)
                ).trim();
            } else {
                // Only the full name is passed; the first two arguments are null.
                initials = GeneralUtil.getInitials(null, null, p.getName());
            }
        } else {
            // THIS SHOULD NEVER HAPPEN
            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "Null participant in message thread???");
            // Empty initials leave the badge blank for a missing participant.
            initials = "";
            nameTextView.setText(R.string.unknown_correspondent);
        }

        initialsTextView.setText(initials);
    }

    /**
     * Returns the upper-cased first character of the trimmed string, or an empty string for null
     * or blank input, so a missing first or last word adds nothing to the initials.
     */
    private static String getInitial(String str) {
        String initial = "";
        if (str != null) {
            str = str.trim();
            if (!str.isEmpty()) {
                initial = str.substring(0,1).toUpperCase();
            }
        }
        return initial;
    }
}
