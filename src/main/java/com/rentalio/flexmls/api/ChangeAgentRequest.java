package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for changing the agent; it sends the agent's Id.
 */
public class ChangeAgentRequest {

    /**
     * The id is sent to the server under the JSON key "Id".
     */
    public ChangeAgentRequest(String sparkAgentId) {
        id = sparkAgentId;
    }

    @SerializedName("Id")
    private String id;

    /**
     * Wraps this object as the data of a new SparkRequest.
     */
    public SparkRequest<ChangeAgentRequest> getSparkRequest() {
        SparkRequest<ChangeAgentRequest> sparkRequest = new SparkRequest<ChangeAgentRequest>();
        sparkRequest.setData(this);
        return sparkRequest;
    }
}
