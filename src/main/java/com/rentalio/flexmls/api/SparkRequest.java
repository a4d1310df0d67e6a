package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

/**
 * Request body envelope: the payload is sent wrapped under "D", the same key SparkResponse reads.
 */
public class SparkRequest<T> {

	@SerializedName("D")
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
