/*
 * Gson-filled token grant whose snake_case fields are read through camel-case getters.
 */
package com.rentalio.flexmls.api;

public class GrantResult {
	private String access_token;
	private String refresh_token;
	private int expires_in;

	public GrantResult() {
		super();
	}

	public String getAccessToken() {
		return access_token;
	}
	
	public String getRefreshToken() {
		return refresh_token;
	}

	/**
	 * Lifetime in seconds, left at zero when the reply has no expires_in.
	 */
	public int getExpirationSeconds() {
		return expires_in;
	}	
}
