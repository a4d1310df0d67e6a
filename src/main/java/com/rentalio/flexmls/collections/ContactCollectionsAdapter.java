/*
 * Turns a contact's listing carts into list rows grouped by portal cart type, with blank spacer
 * rows between the groups. setListingCarts replaces the contents and orders them as saved,
 * recommended, hidden, then custom collections. getView draws spacers and normal rows as two view
 * types, so a recycled view always matches its row. Spacer rows are disabled, and a row whose
 * count is -1 shows no count.
 */
package com.rentalio.flexmls.collections;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;

import java.util.LinkedList;
import java.util.List;

public class ContactCollectionsAdapter extends ArrayAdapter<ListingCartItem> {

    public ContactCollectionsAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Because areAllItemsEnabled returns false, the list asks this method for each row, which
     * makes spacers unclickable.
     */
    @Override
    public boolean isEnabled(int position) {
        ListingCartItem item = getItem(position);
        return !(item instanceof SpacerItem);
    }

    @Override
    public int getItemViewType(int position) {
        ListingCartItem item = getItem(position);
        // Type 0 is a spacer and type 1 a normal row, matching the two types declared in
        // getViewTypeCount. This means convertView always has the layout of its own type, so the
        // ViewHolder cast below holds.
        return (item instanceof SpacerItem) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListingCartItem item = getItem(position);
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (item instanceof SpacerItem) {
            return getSpacerView(convertView, inflater);
        } else {
            // A new row view gets a ViewHolder in its tag; a reused view already carries one.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_with_right_text, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.valueView = (TextView) view.findViewById(R.id.right_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Resources resources = parent.getResources();
            Drawable icon = resources.getDrawable(item.getIconId());
            String title = item.getTitle();
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.titleView.setText(title);
            // A count of -1 means the item has no count to show
            if (item.getCount() == -1) {
                holder.valueView.setVisibility(View.GONE);
                holder.valueView.setText("");
            } else {
                holder.valueView.setText(String.format("%d", item.getCount()));
                holder.valueView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * A Favorites cart becomes the saved row and a Recommended cart the recommended row; if
     * several carts share such a type, the last one wins. All Rejects and Removed carts merge into
     * one HiddenItem. Those type names match without regard to case, but only carts whose type is
     * exactly Custom become standard rows. Any other type is dropped.
     */
    void setListingCarts(List<ListingCart> carts) {
        clear();
        List<StandardItem> items = new LinkedList<StandardItem>();
        SavedItem saved = null;
        RecommendedItem cmas = null;
        HiddenItem hidden = null;
        for (ListingCart cart : carts) {
            if (VOWPortalCart.Favorites.name().equalsIgnoreCase(cart.getPortalCartType())) {
                saved = new SavedItem(cart);
            } else if (VOWPortalCart.Rejects.name().equalsIgnoreCase(cart.getPortalCartType())
                    || VOWPortalCart.Removed.name().equalsIgnoreCase(cart.getPortalCartType())) {
                if (hidden == null) {
                    hidden = new HiddenItem(cart);
                } else {
                    hidden.addCart(cart);
                }
            } else if (VOWPortalCart.Recommended.name().equalsIgnoreCase(cart.getPortalCartType())) {
                cmas = new RecommendedItem(cart);
            } else if ("Custom".equals(cart.getPortalCartType())) {
                items.add(new StandardItem(cart));
            }
        }
        List<ListingCartItem> allItems = new LinkedList<ListingCartItem>();
        if (saved != null) {
            allItems.add(saved);
        }
        if (cmas != null) {
            allItems.add(cmas);
        }
        // A spacer follows only if the saved or recommended row was added. For Favorites, Rejects,
        // Custom A and Removed, the result is saved, spacer, hidden with two carts, spacer, Custom
        // A.
        if (!allItems.isEmpty() && (cmas != null || saved != null)) {
            allItems.add(new SpacerItem());
        }
        if (hidden != null) {
            allItems.add(hidden);
        }
        // Custom collections always get a spacer before them, even when no row precedes it.
        if (!items.isEmpty()) {
            allItems.add(new SpacerItem());
            allItems.addAll(items);
        }

        // Together with clear() at the start, this replaces the whole list on each call.
        addAll(allItems);
    }

    /**
     * Spacer rows reuse a TextView layout with its text and icons cleared, so a spacer shows
     * nothing.
     */
    private View getSpacerView(View convertView, LayoutInflater inflater) {
        TextView spacerView = (TextView) convertView;
        View view = spacerView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_header, null);
        }
        spacerView = (TextView) view;
        spacerView.setText("");
        spacerView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView valueView;
    }

}
