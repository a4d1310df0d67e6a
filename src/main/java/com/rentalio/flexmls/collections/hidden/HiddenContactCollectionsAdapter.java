/*
 * Fills a list with a contact's hidden collections, one row per matching cart, each showing a
 * title and a listing count. setListingCarts keeps only carts named after the Rejects or Removed
 * portal carts and gives each one a fixed localized title. getView binds those items into recycled
 * rows through a ViewHolder.
 */
package com.rentalio.flexmls.collections.hidden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.ListingCartItem;
import com.rentalio.flexmls.collections.StandardItem;

import java.util.LinkedList;
import java.util.List;

public class HiddenContactCollectionsAdapter extends ArrayAdapter<ListingCartItem> {

    public HiddenContactCollectionsAdapter(Context context, int resourceID) {
        super(context, resourceID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListingCartItem item = getItem(position);

        View rowView = convertView;
        ViewHolder holder;
        // A new row is inflated once and its two text views are cached in its tag, so recycled
        // rows skip the lookups.
        if (null == rowView) {
            LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_with_right_text, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.title);
            holder.valueView = (TextView) rowView.findViewById(R.id.right_text);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        String title = item.getTitle();
        holder.titleView.setText(title);
        // The value view is made visible on every bind, so a recycled row always shows its count.
        holder.valueView.setText(String.format("%d", item.getCount()));
        holder.valueView.setVisibility(View.VISIBLE);

        return rowView;
    }

    void setListingCarts(List<ListingCart> listingCarts) {
        // Clearing first makes each call replace the rows instead of appending, so repeated calls
        // with the same list give no duplicates.
        clear();

        List<ListingCartItem> items = new LinkedList<ListingCartItem>();
        for (ListingCart cart : listingCarts) {
            // Names are compared to the enum constant names ignoring case, so "rejects" gets the
            // my-hidden title and "REMOVED" gets the agent-hidden title. Any other cart is
            // dropped.
            if (VOWPortalCart.Rejects.name().equalsIgnoreCase(cart.getName())) {
                items.add(new CustomItem(cart, R.string.collections_my_hidden));
            } else if (VOWPortalCart.Removed.name().equalsIgnoreCase(cart.getName())) {
                items.add(new CustomItem(cart, R.string.collections_agent_hidden));
            }
        }

        addAll(items);
    }

    /**
     * Replaces only the title, with a string resource fixed at creation; count and cart still come
     * from the wrapped cart.
     */
    private static class CustomItem extends StandardItem {
        private int titleId;
        public CustomItem(ListingCart listingCart, int titleId) {
            super(listingCart);
            this.titleId = titleId;
        }

        @Override
        public String getTitle() {
            return FlexMlsApplication.getInstance().getMainActivity().getString(titleId);
        }
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView valueView;
    }
}
