/*
 * Array adapter for news feed items. Separators build their own views; listing events get a
 * freshly inflated card that the item binds first and the subclass's render hook fills next.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.api.Listing;

public abstract class NewsFeedAdapter extends ArrayAdapter<NewsFeedItem> {
    private Context context;
    private int resource;

    public NewsFeedAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public int getItemViewType(int position) {
        NewsFeedItem item = getItem(position);
        // ListView expects this value to be below getViewTypeCount().
        return item.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return NewsFeedItem.Type.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NewsFeedItem item = getItem(position);
        if (item instanceof SeparatorItem) {
            // Only separators are given convertView.
            view = item.getView(context, convertView);
        } else if (item instanceof NewsFeedEventItem) {
            // Event cards are inflated on every call and ignore convertView, so render always
            // receives a new layout.
            view = LayoutInflater.from(context).inflate(resource, null);
            Listing listing = ((NewsFeedEventItem) item).getNewsFeedEvent().getListing();
            item.getView(context, view);
            render(listing, view);
        }
        // Items of any other class return convertView unchanged, which may be null.
        return view;
    }

    protected abstract void render(Listing listing, View layout);
}
