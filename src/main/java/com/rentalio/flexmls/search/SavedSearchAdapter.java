/*
 * Lists saved searches with header rows mixed in. Header rows are SavedSearchHeader items that
 * cannot be clicked and use the header layout. The other rows show the search name and a
 * subscription indicator. The number of view types depends on searchSupplier.containsProvided().
 */
package com.rentalio.flexmls.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.UserSession;

import java.util.ArrayList;

/**
 * Adapter for the list of Saved Searches
 */
public class SavedSearchAdapter extends ArrayAdapter<SavedSearch> {

    /**
     * Supplies the layout inflater in getView.
     */
    private Activity context;
    private SearchSupplier searchSupplier;

    public SavedSearchAdapter(Activity context, SearchSupplier searchSupplier) {
        // Starts with an empty list.
        super(context, R.layout.list_item_with_indicator, new ArrayList<SavedSearch>());
        this.context = context;
        this.searchSupplier = searchSupplier;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return !(getItem(position) instanceof SavedSearchHeader);
    }

    @Override
    public int getViewTypeCount() {
        // With provided searches there are two view types, so header rows and item rows are
        // recycled separately. Otherwise the ArrayAdapter default is used.
        if (searchSupplier.containsProvided()) {
            return 2;
        } else {
            return super.getViewTypeCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A header row is type 1 and every other row is the base type 0.
        if (searchSupplier.containsProvided() && getItem(position) instanceof SavedSearchHeader) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {

        SavedSearch search = getItem(row);
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            ViewHolder holder = new ViewHolder();
            // The layout and holder fields depend on whether this row is a header;
            // holder.indicator stays null for headers.
            if (search instanceof SavedSearchHeader) {
                rowView = inflater.inflate(R.layout.list_header, null);      // Header
                holder.title = (TextView) rowView.findViewById(R.id.header);
            } else {
                rowView = inflater.inflate(R.layout.list_item_with_indicator, null);    // Regular Item
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.indicator = (TextView) rowView.findViewById(R.id.right_indicator);
            }
            rowView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.title.setText(search.getName());
        // Skipped for header rows, which have no indicator.
        if (holder.indicator != null) {
            UserSession userSession = FlexMlsApplication.getInstance().getDataManager().getUserSession();
            // Shown only in a VOW session or on the contacts tab, and even then only for an active
            // subscription.
            boolean showIndicator = userSession.getType() == UserSession.TYPE.VOW || userSession.isOnContactsTab();
            holder.indicator.setVisibility(showIndicator && search.isActiveSubscription() ? View.VISIBLE : View.GONE);
        }
        return rowView;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView indicator;
    }
    /**
     * Header row that carries only a display name; the second constructor argument is null.
     */
    static class SavedSearchHeader extends SavedSearch {
        public SavedSearchHeader(String name) {
            super(name, null);
        }
    }
}
