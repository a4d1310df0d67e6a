/*
 * Pairs a request code with an account map, the same pair MembersFragment keeps as its request
 * code and its id-to-display-name selection.
 */
package com.rentalio.flexmls.events;

import com.rentalio.flexmls.util.FragmentResultListener;

import java.util.HashMap;

public class GetAgentEvent {
  FragmentResultListener.RequestCode requestCode;
  HashMap<String,String> accounts;

  public GetAgentEvent(FragmentResultListener.RequestCode requestCode, HashMap<String,String> accounts) {
    this.requestCode = requestCode;
    this.accounts = accounts;
  }

  public FragmentResultListener.RequestCode getRequestCode() {
    return requestCode;
  }

  public HashMap<String, String> getAccounts() {
    return accounts;
  }

}
