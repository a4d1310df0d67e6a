/*
 * Loads the signed-in user's account and stores it as the session. loadSession requests account
 * info with LoginName expanded and runs the call through the shared CallExecutor. It wraps the
 * first returned account in an FbsUserSession and saves it in the application's DataManager before
 * handing it to the callback. Any failure goes straight to callback.failure.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.HashMap;

public class ApiUtil extends BaseApiUtil {


    @Override
    public void loadSession(final RetrofitCompletionCallback<UserSession> callback) {
        HashMap<String,String> parameters = new HashMap<>(1);
        parameters.put("_expand", "LoginName");
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>
                (FlexMlsServiceFactory.instance().getEmissaryApiService().getMyAccountInfo(parameters)){
            @Override
            protected void doHandleResult(SparkResponse<AccountInfo> result) {
                AccountInfo accountInfo = result.getResponseData().getResults().get(0);
                DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
                FbsUserSession userSession = new FbsUserSession(accountInfo);
                // Saved before callback.success so code reacting to success already finds the
                // session in DataManager.
                dataManager.setUserSession(userSession);
                callback.success(userSession);
            }

            @Override
            protected void callFailed(Throwable throwable) {
                callback.failure(throwable);
            }
        });
    }
}
