/*
 * Holds the news feed state for one property: a type string, the list of event names, the last
 * event time and four status flags, all read and written through plain accessors. The nested
 * EventType enum maps event name strings to Android string resources for display. getTypeForEvent
 * turns any name that is not an exact constant name into Unknown. Event names stay as raw strings
 * in the list, so callers convert them one at a time.
 */
package com.rentalio.flexmls.api;

import android.content.Context;

import com.rentalio.flexmls.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventFeed
{
  
  /**
   * Key names, in the same capitalized form as the fields they pair with.
   */
  public static final String KEY_TYPE = "Type";
  public static final String KEY_EVENTS = "Events";
  public static final String KEY_LAST_EVENT_TIMESTAMP = "LastEventTimestamp";
  public static final String KEY_APPROVED = "Approved";
  public static final String KEY_NOTIFICATION_SENT = "NotificationSent";
  public static final String KEY_VIEWED = "Viewed";
  public static final String KEY_RESTRICTED = "Restricted";

  public enum EventType
  {
    New(R.string.news_feed_event_type_New),
    OpenHouse(R.string.news_feed_event_type_OpenHouse),
    Pending(R.string.news_feed_event_type_Pending),
    PriceChange(R.string.news_feed_event_type_PriceChange),
    PriceIncreased(R.string.news_feed_event_type_PriceIncreased),
    PriceReduced(R.string.news_feed_event_type_PriceReduced),
    Sold(R.string.news_feed_event_type_Sold),
    BackOnMarket(R.string.news_feed_event_type_BackOnMarket),
    Extension(R.string.news_feed_event_type_Extension),
    StatusChange(R.string.news_feed_event_type_StatusChange),
    Recommended(R.string.news_feed_event_type_Recommended),
    ListingMatch(R.string.news_feed_event_type_ListingMatch),
    Unknown(R.string.news_feed_event_type_Unknown);

    /**
     * Android string resource id, resolved through a Context so the label follows the app's
     * current locale.
     */
    public final int displayNameId;

    private EventType (int displayNameId)
    {
      this.displayNameId = displayNameId;
    }

    /**
     * Needs a live Context, because the label text comes from resources rather than from the
     * constant name.
     */
    public String getDisplayName (Context context)
    {
      return context.getString (displayNameId);
    }

    /**
     * Matches the name exactly and case-sensitively against constant names, so "pending" and any
     * unlisted name both yield Unknown. Only IllegalArgumentException is caught, so callers must
     * pass a non-null name.
     */
    public static EventType getTypeForEvent (String eventName)
    {
      try
      {
        return EventType.valueOf (eventName);
      } catch (IllegalArgumentException e)
      {
        return Unknown;
      }
    }

  }

  private String type;
  /**
   * Starts as an empty list, so getEvents returns null only if setEvents was given null.
   */
  private List<String> events = new ArrayList<>();
  /**
   * Milliseconds since the epoch, as toString passes it to new Date.
   */
  private long lastEventTimestamp;
  private boolean approved;
  private boolean notificationSent;
  private boolean viewed;
  private boolean restricted;


  /**
   * Type of news feed this data is about for an individual property
   */
  public String getType ( )
  {
    return type;
  }

  public void setType (String type)
  {
    this.type = type;
  }

  /**
   * Events going on with a property such as "Pending"
   */
  public List<String> getEvents ( )
  {
    return events;
  }

  public void setEvents (List<String> events)
  {
    this.events = events;
  }

  /**
   * Time of last event for this property
   */
  public long getLastEventTimestamp ( )
  {
    return lastEventTimestamp;
  }

  public void setLastEventTimestamp (long lastEventTimestamp)
  {
    this.lastEventTimestamp = lastEventTimestamp;
  }

  public boolean isApproved ( )
  {
    return approved;
  }

  public void setApproved (boolean approved)
  {
    this.approved = approved;
  }

  public boolean isNotificationSent ( )
  {
    return notificationSent;
  }

  public void setNotificationSent (boolean notificationSent)
  {
    this.notificationSent = notificationSent;
  }

  public boolean isViewed ( )
  {
    return viewed;
  }

  public void setViewed (boolean viewed)
  {
    this.viewed = viewed;
  }

  public boolean isRestricted ( )
  {
    return restricted;
  }

  public void setRestricted (boolean restricted)
  {
    this.restricted = restricted;
  }

  @Override
  public String toString ( )
  {
    // Prints the timestamp as a Date. The default of 0 prints as the start of the epoch in the
    // local time zone.
    return "EventFeed{" +
        "type='" + type + '\'' +
        ", lastEventTimestamp=" + new Date (lastEventTimestamp) +
        ", events=" + events +
        ", approved=" + approved +
        ", notificationSent=" + notificationSent +
        ", viewed=" + viewed +
        ", restricted=" + restricted +
        '}';
  }
}
