/*
 * Carries the sender, contact, share and optional message for an email request, serialized by Gson
 * under snake_case keys. It gives two outputs. It can wrap itself as the data of a SparkRequest
 * body, or it can build a plain string map of the same four keys for use as parameters.
 */
package com.rentalio.flexmls.api;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class EmailEndPointRequest
{
    public static final String KEY_SENDER_ID = "sender_id";
    public static final String KEY_CONTACT_ID = "contact_id";
    public static final String KEY_SHARE_ID = "share_id";
    public static final String KEY_MESSAGE = "message";

    @SerializedName(KEY_SENDER_ID)
    private String senderId;

    @SerializedName(KEY_CONTACT_ID)
    private String contactId;

    @SerializedName(KEY_SHARE_ID)
    private String shareId;

    @SerializedName(KEY_MESSAGE)
    private String message;


    public EmailEndPointRequest (String senderId, String contactId, String shareId, String message)
    {
        this.senderId = senderId;
        this.contactId = contactId;
        this.shareId = shareId;
        this.message = message;
    }

    /**
     * Hands this object to SparkRequest.setData, so Gson writes the fields under the keys given in
     * the annotations.
     */
    public SparkRequest<EmailEndPointRequest> getSparkRequest()
    {
        SparkRequest<EmailEndPointRequest> request = new SparkRequest<>();
        request.setData(this);
        return request;
    }

    public Map<String, String> getParameterMap()
    {
        // Initial capacity matches the four keys that can be put.
        Map<String, String> map = new HashMap<>(4);
        map.put (KEY_SENDER_ID, senderId);
        map.put (KEY_CONTACT_ID, contactId);
        map.put (KEY_SHARE_ID, shareId);
        // A null or empty message is left out of the map. The three ids are put even when null, so
        // the HashMap can hold null values for them.
        if (!Strings.isNullOrEmpty(message))
        {
            map.put (KEY_MESSAGE, message);
        }
        return map;
    }
}
