/*
 * Callback taking a success flag and a typed result.
 */
package com.rentalio.flexmls.util;

public interface TaskListener<T> {
	public void finish(boolean success, T result);
}
