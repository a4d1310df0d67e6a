/*
 * Gson-mapped news feed with its owner, flags, name, type, notification methods, timestamps and
 * subscription, read and changed through plain getters and setters. Several JSON key names are
 * held as constants and used in the annotations, some public for use elsewhere.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NewsFeed {
    /**
     * These two keys are private and used only in this class's annotations; the three below are
     * public.
     */
    private static final String USE_DEFAULT_EVENTS = "UseDefaultEvents";
    private static final String NOTIFICATIONS_ACTIVE = "NotificationsActive";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String NOTIFICATION_METHODS = "NotificationMethods";
    public static final String CURATED = "Curated";

    @SerializedName("Id")
    private String id;

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("Active")
    private boolean active;

    @SerializedName(NOTIFICATIONS_ACTIVE)
    private boolean notificationsActive;

    @SerializedName(CURATED)
    private boolean curated;

    @SerializedName("Name")
    private String name;

    @SerializedName("Type")
    private String type;

    @SerializedName(USE_DEFAULT_EVENTS)
    private boolean useDefaultEvents;

    /**
     * Starts as an empty set, so a feed built by the no-argument constructor, or read from JSON
     * without this key, returns a non-null set.
     */
    @SerializedName(NOTIFICATION_METHODS)
    private Set<String> notificationMethods = new HashSet<>();

    /**
     * Holds epoch milliseconds, as toString wraps the value in a Date. Unlike most fields it
     * carries no SerializedName, so its JSON name follows the Gson naming policy in use; the same
     * holds for modificationTimestamp.
     */
    private long createdTimestamp;

    private long modificationTimestamp;

    @SerializedName(SUBSCRIPTION)
    private Subscription subscription;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isNotificationsActive() {
        return notificationsActive;
    }

    public void setNotificationsActive(boolean notificationsActive) {
        this.notificationsActive = notificationsActive;
    }

    public boolean isCurated(){
        return curated;
    }

    public void setCurated(boolean curated){
        this.curated = curated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The flag has no getter in this class; it is read only when Gson serializes it under
     * UseDefaultEvents.
     */
    public void setUseDefaultEvents(boolean useDefaultEvents) {
        this.useDefaultEvents = useDefaultEvents;
    }

    public Set<String> getNotificationMethods() {
        return notificationMethods;
    }

    /**
     * Stores the given set itself in place of the default one; passing null makes
     * getNotificationMethods return null.
     */
    public void setNotificationMethods(Set<String> notificationMethods) {
        this.notificationMethods = notificationMethods;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getModificationTimestamp() {
        return modificationTimestamp;
    }

    public void setModificationTimestamp(long modificationTimestamp) {
        this.modificationTimestamp = modificationTimestamp;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Timestamps print as Date values, so an unset timestamp of 0 shows as the epoch origin.
     */
    @Override
    public String toString() {
        return "NewsFeed{" +
                "id='" + id + '\'' +
                ", resourceUri='" + resourceUri + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", active='" + active + '\'' +
                ", notificationsActive='" + notificationsActive + '\'' +
                ", curated='" + curated + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", notificationMethods=" + notificationMethods +
                ", createdTimestamp=" + new Date(createdTimestamp) +
                ", modificationTimestamp=" + new Date(modificationTimestamp) +
                ", subscription=" + subscription +
                '}';
    }
}
