package com.rentalio.flexmls.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.flexmls.util.Item;
import com.rentalio.flexmls.util.RowType;

import java.util.List;

/**
 * List adapter over mixed rows. Each item builds its own row and names its RowType, so a recycled
 * view always comes from a row of the same type.
 */
public class ItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Item> items;

    public ItemAdapter(Context context, List<Item> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView);
    }
}
