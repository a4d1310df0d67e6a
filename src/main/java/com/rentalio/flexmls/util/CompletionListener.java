package com.rentalio.flexmls.util;

/**
 * Call back listener
 */
public interface CompletionListener {
    /**
     * Call at the end of some function.
     *
     * @param successful Whether the operation succeeded
     */
    public void complete(boolean successful);
}
