/*
 * Callback pair: ok for a confirmed outcome, cancel for a dismissed one.
 */
package com.rentalio.flexmls.ui;

public interface CallbackOkCancel {

    public void ok();
    public void cancel();

}
