/*
 * Generic holder pairing a payload with a reauthorize flag that starts false.
 */
package com.rentalio.flexmls.api;

public class ApiBundle<T> {
	public boolean reauthorize = false;
	public T data;
	
}
