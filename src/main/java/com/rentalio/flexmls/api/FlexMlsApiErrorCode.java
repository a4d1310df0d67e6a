/*
 * Named integer error codes for an expired session token and reauthorization.
 */
package com.rentalio.flexmls.api;

public class FlexMlsApiErrorCode {
	public static final int SESSION_TOKEN_EXPIRED = 1020;
	public static final int REAUTHORIZE = 1000;
}
