/*
 * Gson-mapped wrapper exposing the JSON MlsId value as a typed result.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class NamedResult<T> {

	@SerializedName("MlsId")
	private T resultMlsId;

	public T getResultMlsId() {
		return resultMlsId;
	}

	
}
