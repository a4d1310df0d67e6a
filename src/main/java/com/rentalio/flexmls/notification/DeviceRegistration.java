/*
 * Describes a device registered for push notifications, parsed from JSON through the Gson field
 * names below, and builds the bodies of the register and update requests. The request classes are
 * maps keyed by the same name constants that the parsed fields use, so a request and a parsed
 * registration share field names. A registration request carries the device token, the fixed
 * platform "Android" and the news feed events from Constant.NEWS_FEED_AUTO_SUBSCRIBES. An update
 * request carries only the event list, and each request is sent wrapped in a SparkRequest.
 */
package com.rentalio.flexmls.notification;

import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.api.SparkRequest;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Device registration.
 */
public class DeviceRegistration {

    private static final String ID = "Id";
    private static final String RESOURCE_URI = "ResourceUri";
    private static final String OWNER_ID = "OwnerId";
    private static final String DEVICE_TOKEN = "DeviceToken";
    private static final String PLATFORM = "Platform";
    private static final String MODIFICATION_TIMESTAMP = "ModificationTimestamp";
    private static final String ANDROID = "Android";
    private static final String NOTIFICATIONS = "Notifications";
    private static final String NEWS_FEED_EVENTS = "NewsFeedEvents";

    @SerializedName(ID)
    private String id;

    @SerializedName(RESOURCE_URI)
    private String resourceUri;

    @SerializedName(OWNER_ID)
    private String ownerId;

    @SerializedName(DEVICE_TOKEN)
    private String deviceToken;

    @SerializedName(PLATFORM)
    private String platform;

    /**
     * Nested object holding the list of news feed event ids the device is subscribed to.
     */
    @SerializedName(NOTIFICATIONS) private Notifications notifications;

    public static class Notifications {

        @SerializedName(NEWS_FEED_EVENTS)
        private String[] newsFeedEvents;

        public String[] getNewsFeedEvents() {
            return newsFeedEvents;
        }
    }

    @SerializedName(MODIFICATION_TIMESTAMP)
    private String modificationTimestamp;

    public String getId() {
        return id;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getPlatform() {
        return platform;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    @Override
    public String toString() {
        // The notifications object is left out of this text.
        return "DeviceRegistration{" +
                "id='" + id + '\'' +
                ", resourceUri='" + resourceUri + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", platform='" + platform + '\'' +
                ", modificationTimestamp='" + modificationTimestamp + '\'' +
                '}';
    }

    /**
     * Register device request.
     */
    public static class RegistrationRequest extends HashMap<String, Object> {

        /**
         * Builds a full registration body: the token, the platform fixed to Android and the
         * default event subscriptions.
         */
        public RegistrationRequest(String deviceToken) {
            put(DEVICE_TOKEN, deviceToken);
            put(PLATFORM, ANDROID);

            // The event list sits one level down, so the body has the shape Notifications
            // containing NewsFeedEvents, matching how the Notifications class is parsed.
            Map<String, Object> map = new HashMap<>(1);
            map.put(NEWS_FEED_EVENTS, Constant.NEWS_FEED_AUTO_SUBSCRIBES);
            put(NOTIFICATIONS, map);
        }

        /**
         * Wraps this map as the data of a fresh SparkRequest on each call.
         */
        public SparkRequest<RegistrationRequest> getSparkRequest() {
            SparkRequest<RegistrationRequest> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);

            return sparkRequest;
        }
    }

    /**
     * Update device events request.
     */
    public static class UpdateDeviceEventsRequest extends HashMap<String, Object> {

        /**
         * Sends no token or platform, only the nested Notifications map with the given event ids.
         */
        public UpdateDeviceEventsRequest(String[] eventIds) {
            Map<String, Object> map = new HashMap<>(1);
            map.put(NEWS_FEED_EVENTS, eventIds);
            put(NOTIFICATIONS, map);
        }

        public SparkRequest<UpdateDeviceEventsRequest> getSparkRequest() {
            SparkRequest<UpdateDeviceEventsRequest> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);

            return sparkRequest;
        }
    }
}
