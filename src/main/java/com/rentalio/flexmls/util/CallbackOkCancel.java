/*
 * Two-method callback through which a caller reports either an ok or a cancel outcome.
 */
package com.rentalio.flexmls.util;

public interface CallbackOkCancel {
	void ok();
	void cancel();
}
