package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.view.View;

/**
 * A row in the news feed adapters: an event or a date separator.
 */
public interface NewsFeedItem {
    enum Type {
        NewsFeedEventItem,
        Separator
    }

    int getViewType();

    View getView(Context context, View convertView);
}
