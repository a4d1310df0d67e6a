/*
 * Binds one news feed event to a list row: an icon and label for the leading event type, a
 * relative timestamp, a collapsible list of earlier events, and the listing summary with its
 * action buttons. The feed's events are shown in reverse order, so the last entry of getEvents
 * drives the header and the rest become past-event rows. The expanded or collapsed state of the
 * past events is kept on the item, so it survives when the adapter rebinds a recycled view.
 */
package com.rentalio.flexmls.newsfeed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.EventFeed;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.NewsFeedEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.util.DateUtil;
import com.google.common.collect.Lists;

import java.util.List;

public class NewsFeedEventItem implements NewsFeedItem {
    /**
     * Pattern for the relative time label under the event header.
     */
    private static final String TIME_PATTERN = "MMM d 'at' hh:mm a";

    private NewsFeedEvent newsFeedEvent;
    /**
     * Fragment whose fragment manager and callbacks the listing action buttons use.
     */
    private Fragment listingActionsCallbackFragment;
    /**
     * Expanded state of the past-events section, held per item rather than per view.
     */
    private boolean pastEventsShowing = false;

    public NewsFeedEventItem(NewsFeedEvent newsFeedEvent, Fragment listingActionsCallbackFragment) {
        this.newsFeedEvent = newsFeedEvent;
        this.listingActionsCallbackFragment = listingActionsCallbackFragment;
    }

    public NewsFeedEvent getNewsFeedEvent() {
        return newsFeedEvent;
    }

    @Override
    public int getViewType() {
        return Type.NewsFeedEventItem.ordinal();
    }

    @Override
    public View getView(Context context, View convertView) {
        final EventFeed eventFeed = newsFeedEvent.getEventFeed();
        final Listing listing = newsFeedEvent.getListing();
        // After reversing, index 0 supplies the header and indexes 1 onward supply the past-event
        // rows.
        final List<String> events = Lists.reverse(eventFeed.getEvents());

        ImageView feedTypeImageView = ((ImageView) convertView.findViewById(R.id.feed_type_image_view));
        // With no events the header falls back to the listing-match type and its display name.
        EventFeed.EventType typeForEvent = EventFeed.EventType.ListingMatch;
        if (!events.isEmpty()) {
            typeForEvent = EventFeed.EventType.getTypeForEvent(events.get(0));
        }
        feedTypeImageView.setImageResource(getImageResource(typeForEvent));

        TextView feedTypeTextView = ((TextView) convertView.findViewById(R.id.feed_type_text_view));
        feedTypeTextView.setText(getEventDisplayName(typeForEvent, context, events.isEmpty() ? null : events.get(0)));

        //we never want to hide this time
        TextView timeTextView = ((TextView) convertView.findViewById(R.id.time_text_view));
        timeTextView.setVisibility(View.VISIBLE);
        timeTextView.setText(DateUtil.formatTimeRelatively(context, eventFeed.getLastEventTimestamp(), TIME_PATTERN));

        TextView pastEventsTextView = ((TextView) convertView.findViewById(R.id.past_events_text_view));
        final ViewGroup pastEventsLayout = (ViewGroup) convertView.findViewById(R.id.past_events_layout);
        if (events.size() > 1) {
            // Example: 3 events give the label "2 " followed by the past-events string; the hide
            // label uses the hide string plus the same text.
            final String showPastEventsText = String.valueOf(events.size() - 1) + " " + context.getString(R.string.past_events);
            final String hidePastEventsText = context.getString(R.string.hide) + " " + context.getString(R.string.past_events);
            pastEventsTextView.setText(pastEventsShowing ? hidePastEventsText : showPastEventsText);
            pastEventsLayout.setVisibility(pastEventsShowing ? View.VISIBLE : View.GONE);
            pastEventsTextView.setVisibility(View.VISIBLE);
            // Flips the item's own flag and updates this view directly, so the next bind of this
            // item restores the same state.
            pastEventsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pastEventsShowing = !pastEventsShowing;
                    if (pastEventsShowing) {
                        ((TextView) v).setText(hidePastEventsText);
                        pastEventsLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) v).setText(showPastEventsText);
                        pastEventsLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            pastEventsTextView.setVisibility(View.GONE);
            // Clears a listener left over from a recycled view that had past events.
            pastEventsTextView.setOnClickListener(null);
            pastEventsLayout.setVisibility(View.GONE);
        }

        // Emptied before refilling because a recycled row may still hold past-event views from
        // another item.
        pastEventsLayout.removeAllViews();
        for (int i = 1; i < events.size(); i++) {
            EventFeed.EventType type = EventFeed.EventType.getTypeForEvent(events.get(i));

            View pastEvent = LayoutInflater.from(context).inflate(R.layout.news_feed_listing_feed, (ViewGroup) convertView, false);

            ImageView pastEventsImageView = (ImageView) pastEvent.findViewById(R.id.feed_type_image_view);
            TextView pastEventsTextView1 = (TextView) pastEvent.findViewById(R.id.feed_type_text_view);

            pastEventsImageView.setImageResource(getImageResource(type));
            pastEventsTextView1.setText(getEventDisplayName(type, context, events.get(i)));
            // Index i - 1 keeps the past events in reversed order, starting at position 0.
            pastEventsLayout.addView(pastEvent, i - 1);
        }

        ListingUtil.initListingSummary(listing, context, convertView, true, false);

        View optionsButton = convertView.findViewById(R.id.more_actions_button);
        // Actions are tagged with the contact news feed origin.
        ListingActionUtil.setupListingActionsButton(listing, listingActionsCallbackFragment.getFragmentManager(), optionsButton,
                listingActionsCallbackFragment, false, ResultsOrigin.CONTACT_NEWSFEED);

        ListingActionUtil.setupFullListing(listing, null, listingActionsCallbackFragment.getFragmentManager(), convertView,
                null, ResultsOrigin.CONTACT_NEWSFEED);

        return convertView;
    }

    /**
     * Types without a case of their own, such as ListingMatch and Unknown, use the generic update
     * icon.
     */
    private int getImageResource(EventFeed.EventType typeForEvent) {
        int resource = R.drawable.icon_update_2;
        switch (typeForEvent) {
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
     * An Unknown type with a raw event name shows that name split into words; any other type, or a
     * null name, uses the type's own display name.
     */
    private String getEventDisplayName(final EventFeed.EventType eventType, final Context context, final String event) {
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
