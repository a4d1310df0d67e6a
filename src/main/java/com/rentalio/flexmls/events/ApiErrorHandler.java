package com.rentalio.flexmls.events;

/**
 * Base interface for handling API errors.
 */
public interface ApiErrorHandler {

  /**
   * Handle the error
   */
  void onApiError();
}
