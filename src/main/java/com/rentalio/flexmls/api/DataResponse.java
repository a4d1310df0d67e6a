/*
 * Generic Gson wrapper whose payload is read from the JSON key "D" and returned by
 * getResponseData.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DataResponse<T> {

    @SerializedName("D")
    private T data;

    public T getResponseData() {
        return data;
    }
}
