/*
 * Callback reporting either a typed result or a failure throwable.
 */
package com.rentalio.flexmls.util;

public interface RetrofitCompletionCallback<T> {
	public void success(T result);

	public void failure(Throwable exception);
}
