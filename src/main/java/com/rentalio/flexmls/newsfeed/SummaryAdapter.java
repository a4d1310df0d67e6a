/*
 * Summary-mode news feed adapter whose render hook is empty, so this subclass adds no
 * listing-specific drawing.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.view.View;

import com.rentalio.flexmls.api.Listing;

class SummaryAdapter extends NewsFeedAdapter {
    SummaryAdapter(Context context, int listingViewResId) {
        super(context, listingViewResId);
    }

    @Override
    protected void render(Listing listing, View convertView) {
    }
}
