/*
 * Implements both fetches against the emissary API service. Each method builds a Retrofit call,
 * wraps it in a BaseCallback and hands it to the shared CallExecutor. On success the results list
 * from the response data goes to the caller's callback; on failure the throwable is forwarded
 * unchanged. Neither method blocks: the outcome arrives whenever the executor runs the callback,
 * so callers must not expect data on return.
 */
package com.rentalio.flexmls.service;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.List;

public class TaskDelegateImpl implements TaskDelegate {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(TaskDelegateImpl.class);

    @Override
    public void fetchC3piApps(final RetrofitCompletionCallback<List<C3piApp>> callback) {
        // The service is looked up on each call rather than kept in a field.
        FlexMlsService apiService = FlexMlsServiceFactory.instance().getEmissaryApiService();

        CallExecutor.getInstance().executeCall(
                new BaseCallback<SparkResponse<C3piApp>>(apiService.getC3piApps()) {

                    @Override
                    protected void doHandleResult(SparkResponse<C3piApp> response) {
                        // Passes the results list exactly as the response holds it; an empty list
                        // is still reported as success.
                        callback.success(response.getResponseData().getResults());
                    }

                    @Override
                    protected void callFailed(Throwable thrown) {
                        // Network or parsing failures reach the caller as the raw throwable, with
                        // no wrapping or logging here.
                        callback.failure(thrown);
                    }
                });
    }

    @Override
    public void fetchSearchTemplates(final RetrofitCompletionCallback<List<SearchTemplate>> callback) {
        FlexMlsService apiService = FlexMlsServiceFactory.instance().getEmissaryApiService();

        CallExecutor.getInstance().executeCall(
                new BaseCallback<SparkResponse<SearchTemplate>>(apiService.getSearchTemplates()) {

                    @Override
                    protected void doHandleResult(SparkResponse<SearchTemplate> response) {
                        // Same success path as fetchC3piApps, typed for search templates.
                        callback.success(response.getResponseData().getResults());
                    }

                    @Override
                    protected void callFailed(Throwable thrown) {
                        callback.failure(thrown);
                    }
                });
    }
}
