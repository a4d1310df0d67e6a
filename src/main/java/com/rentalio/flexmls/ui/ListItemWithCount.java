package com.rentalio.flexmls.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.Item;
import com.rentalio.flexmls.util.RowType;

/**
 * Row with an icon, a title and, when hasCount is set, a count on the right. A spinner stands in
 * for the count until countRetrieved is called; the list must then be notified to redraw.
 */
public class ListItemWithCount implements Item {
    private final String title;
    private final int iconResource;
    private final boolean hasCount;
    // -1 until the count arrives
    private int count = -1;

    public ListItemWithCount(String title, int iconResource, boolean hasCount) {
        this.title = title;
        this.iconResource = iconResource;
        this.hasCount = hasCount;
    }

    public void countRetrieved(int count) {
        this.count = count;
    }

    @Override
    public int getViewType() {
        return RowType.LIST_ITEM_WITH_COUNT.ordinal();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_with_count, null);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(iconResource);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.fancy_right_text).setVisibility(View.GONE);
        TextView countView = (TextView) view.findViewById(R.id.right_text);
        countView.setText(String.valueOf(count));
        countView.setVisibility(hasCount && count >= 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(hasCount && count < 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
