/*
 * Renders a date header row in the news feed list from a millisecond timestamp, passing a day
 * pattern and a month-year pattern to DateUtil's relative formatter.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.DateUtil;

import java.util.Date;

public class SeparatorItem implements NewsFeedItem{
    private static final String DATE_PATTERN = "MMM d";
    private static final String OLD_DATE_PATTERN = "MMM yyyy";
    /**
     * Milliseconds; day separators get an end-of-day time, and old-event separators get the
     * event's own time.
     */
    private long time;

    public SeparatorItem(long millis) {
        this.time = millis;
    }

    @Override
    public int getViewType() {
        return NewsFeedItem.Type.Separator.ordinal();
    }

    @Override
    public View getView(Context context, View convertView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            // Inflated without a parent; the cast below assumes the header layout's root is a
            // TextView, and a recycled convertView must be one too.
            convertView = inflater.inflate(R.layout.list_header, null);
        }

        Date date = new Date(time);
        String text = DateUtil.formatDateRelatively(context, date, DATE_PATTERN, OLD_DATE_PATTERN);

        TextView textView = (TextView) convertView;
        textView.setText(text);

        return convertView;
    }
}
