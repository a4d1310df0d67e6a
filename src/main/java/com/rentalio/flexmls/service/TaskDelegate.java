/*
 * Declares asynchronous fetches of C3pi apps and search templates, each reporting its list or
 * failure through a completion callback.
 */
package com.rentalio.flexmls.service;

import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.List;

public interface TaskDelegate {
    void fetchC3piApps(RetrofitCompletionCallback<List<C3piApp>> completionCallback);

    void fetchSearchTemplates(RetrofitCompletionCallback<List<SearchTemplate>> completionCallback);
}
