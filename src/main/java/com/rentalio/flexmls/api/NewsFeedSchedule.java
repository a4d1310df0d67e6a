/*
 * Holds one news feed schedule record as Gson maps it from JSON keys such as Frequency, HoursOfDay
 * and NewsfeedId. Each field has a getter and a setter, and there is no other logic. Nothing here
 * checks that the stored values agree with one another.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class NewsFeedSchedule {
    @SerializedName("CreatedTimestamp")
    private String createdTimeStamp;
    @SerializedName("DaysOfMonth")
    private Integer daysOfMonth;
    @SerializedName("DaysOfWeek")
    private String daysOfWeek;
    /**
     * Starts as an empty array, so a record whose JSON has no Events key yields a zero-length
     * array from getEvents rather than null; hoursOfDay has no such default and stays null when
     * absent.
     */
    @SerializedName("Events")
    private String[] events = {};
    @SerializedName("Frequency")
    private String frequency;
    @SerializedName("HoursOfDay")
    private Integer[] hoursOfDay;
    @SerializedName("Id")
    private String id;
    @SerializedName("NewsfeedId")
    private String newsFeedId;
    @SerializedName("ResourceUri")
    private String resourceUri;

    public String getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(String createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public Integer getDaysOfMonth() {
        return daysOfMonth;
    }

    public void setDaysOfMonth(Integer daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String[] getEvents() {
        return events;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getEvents.
     */
    public void setEvents(String[] events) {
        this.events = events;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public Integer[] getHoursOfDay() {
        return hoursOfDay;
    }

    public void setHoursOfDay(Integer[] hoursOfDay) {
        this.hoursOfDay = hoursOfDay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(String newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }
}
