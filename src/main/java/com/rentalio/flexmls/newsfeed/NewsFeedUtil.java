/*
 * Static helpers that map a news feed event type to its icon resource and display label, plus a
 * time pattern for event timestamps.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.EventFeed;

public class NewsFeedUtil {
    public static final String TIME_PATTERN = "MMM d 'at' hh:mm a";

    /**
     * Types with no case of their own fall back to the generic update icon.
     */
    public static int getImageResource(final EventFeed.EventType eventType) {
        int resource = R.drawable.icon_update_2;
        switch (eventType) {
            case New:
                resource = R.drawable.icon_new_match_2;
                break;
            case OpenHouse:
                resource = R.drawable.icon_open_house_on;
                break;
            case PriceChange:
                resource = R.drawable.icon_price_on;
                break;
            case Sold:
                resource = R.drawable.icon_listing_removed_2;
                break;
            case Recommended:
                resource = R.drawable.icon_recommended_new_on;
                break;
            default:
                break;
        }
        return resource;
    }

    /**
     * For the Unknown type with a non-null raw name, splits the camel-case name into
     * space-separated words, e.g. "PriceReduced" becomes "Price Reduced"; otherwise defers to the
     * type's own display name.
     */
    public static String getEventDisplayName(final EventFeed.EventType eventType, final Context context, final String event) {
        if (EventFeed.EventType.Unknown == eventType && event != null) {
            // split camel case event names into words
            String[] eventWords = event.split("(?=\\p{Upper})");
            if (eventWords.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for(String word: eventWords){
                    stringBuilder.append(word).append(" ");
                }

                return stringBuilder.toString().trim();
            }
        }

        return eventType.getDisplayName(context);
    }
}
