/*
 * Turns a contact's carts into list rows. setListingCarts sorts the known portal carts into a
 * fixed order with blank spacer rows between groups, and getView draws each cart row with its
 * icon, title and count. Spacer rows have their own view type and are disabled, so they are never
 * recycled into cart rows and cannot be tapped.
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

public class PortalCartsAdapter extends ArrayAdapter<ListingCartItem> {
    /**
     * Holds a cart row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView valueView;
    }
    public PortalCartsAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, and that check disables the
        // spacer rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListingCartItem item = getItem(position);
        return !(item instanceof SpacerItem);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is for spacers and type 1 is for cart rows. A recycled convertView therefore always
     * has its type's layout, which getView relies on when it casts the tag to ViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ListingCartItem item = getItem(position);
        if (item instanceof SpacerItem) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListingCartItem item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (item instanceof SpacerItem) {
            convertView = getSpacerView(convertView, inflater);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_with_right_text, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.valueView = (TextView) convertView.findViewById(R.id.right_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Resources resources = parent.getResources();
            // The icon id and title come from the item subclass chosen in setListingCarts; the
            // icon is drawn to the left of the title.
            Drawable icon = resources.getDrawable(item.getIconId());
            String text = item.getTitle();
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.titleView.setText(text);
            holder.valueView.setText(String.format("%d", item.getCount()));
        }
        return convertView;
    }

    /**
     * Replaces all rows. Cart names are matched case-insensitively against the five portal names,
     * and any other name becomes a StandardItem. If two carts share a portal name, the later one
     * fills that slot, while every custom cart is kept.
     */
    void setListingCarts(List<ListingCart> listingCarts) {
        clear();
        ListingCartItem favorites = null;
        ListingCartItem likes = null;
        ListingCartItem rejects = null;
        ListingCartItem removed = null;
        ListingCartItem recommended = null;
        List<ListingCartItem> custom = new LinkedList<>();
        for (ListingCart listingCart : listingCarts) {
            if (VOWPortalCart.Favorites.name().equalsIgnoreCase(listingCart.getName())) {
                favorites = new FavoritesItem(listingCart);
            } else if (VOWPortalCart.Possibilities.name().equalsIgnoreCase(listingCart.getName())) {
                likes = new LikesItem(listingCart);
            } else if (VOWPortalCart.Rejects.name().equalsIgnoreCase(listingCart.getName())) {
                rejects = new NoInterestItem(listingCart);
            } else if (VOWPortalCart.Removed.name().equalsIgnoreCase(listingCart.getName())) {
                removed = new RemovedItem(listingCart);
            } else if (VOWPortalCart.Recommended.name().equalsIgnoreCase(listingCart.getName())) {
                recommended = new RecommendedItem(listingCart);
            } else {
                custom.add(new StandardItem(listingCart));
            }
        }

        // The order is Favorites, Possibilities and Rejects, then Recommended and Removed, then
        // the custom carts in input order.
        List<ListingCartItem> arrangedItems = new LinkedList<>();
        if (favorites != null) {
            arrangedItems.add(favorites);
        }
        if (likes != null) {
            arrangedItems.add(likes);
        }
        if (rejects != null) {
            arrangedItems.add(rejects);
        }

        // A spacer divides the first two groups only when both have rows. For example, Favorites,
        // Rejects, Recommended and "Open Houses" give Favorites, Rejects, spacer, Recommended,
        // spacer, Open Houses.
        if (!arrangedItems.isEmpty() && (recommended != null || removed != null))  {
            arrangedItems.add(new SpacerItem());
        }
        if (recommended != null) {
            arrangedItems.add(recommended);
        }
        if (removed != null) {
            arrangedItems.add(removed);
        }
        // Custom carts always get a spacer before them, even when they are the first rows.
        if (!custom.isEmpty()) {
            arrangedItems.add(new SpacerItem());
            arrangedItems.addAll(custom);
        }

        addAll(arrangedItems);
    }

    /**
     * Spacer rows reuse the list_header TextView, which is inflated without a parent.
     */
    private View getSpacerView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, null);
        }

        // Clear text and icon
        ((TextView) convertView).setText("");
        ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        return convertView;
    }
}
