/*
 * Callback with no arguments, signalling that some field changed.
 */
package com.rentalio.flexmls.util;

public interface OnFieldChangedListener {

	public abstract void onFieldChanged();

}
