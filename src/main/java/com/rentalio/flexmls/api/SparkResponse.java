/*
 * Generic response envelope whose "D" member holds the typed response data.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class SparkResponse<T> {
	
	@SerializedName("D")
	private ResponseData<T> d;
	
	public ResponseData<T> getResponseData() {
		return d;
	}
}
