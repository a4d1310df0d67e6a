/*
 * Retrofit callback base that routes each finished call to one outcome. A successful response goes
 * to doHandleResult; an HTTP error goes through parseError, then apiFailure and callFailed; a
 * transport failure goes to callFailed; a canceled call goes to callCanceled. Both Retrofit entry
 * points remove the callback from CallExecutor in a finally block, so cleanup happens even if a
 * handler throws. The call must be supplied through the constructor or setCall before execute or
 * cancel.
 */
package com.rentalio.flexmls.api;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<T> {

    private final static String LOG_TAG = GeneralUtil.logTagForClass(BaseCallback.class);

    private Call<T> call;

    protected BaseCallback(Call<T> call){
        this.call = call;
    }

    protected BaseCallback(){}

    /**
     * Returns this so a call can be attached and the callback handed to CallExecutor in one
     * expression.
     */
    public BaseCallback<T> setCall(Call<T> call){
        this.call=call;
        return this;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response){
        try {
            // Checked first, so a canceled call never reaches doHandleResult or the error
            // handlers.
            if (call.isCanceled()) {
                callCanceled();
                return;
            }
            if (response.isSuccessful()) {       
                doHandleResult(response.body());
            } else {
                // apiFailure handles the error for the user; callFailed then receives an ApiError,
                // which it only logs.
                ApiError apiError = parseError(response);
                apiFailure(apiError);
                callFailed(apiError);
            }
        } finally {
            CallExecutor.getInstance().removeCall(this);
        }
    }

    public final void execute(){
        this.call.enqueue(this);
    }

    public final void cancel(){
        this.call.cancel();
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t){
        try {
            if (call.isCanceled()) {
                callCanceled();
            } else {
                Log.e(LOG_TAG, "Failed invocation", t);
                FlurryUtil.logError(FlurryEvent.FAILED_RESPONSE, t);
                callFailed(t);
            }
        } finally {
            CallExecutor.getInstance().removeCall(this);
        }
    }

    /**
     * By default this routes to callFailed with a plain Throwable, which is not an IOException, so
     * it is only logged.
     */
    protected void callCanceled() {
        this.callFailed(new Throwable("Call Canceled."));
    }

    protected void callFailed(Throwable throwable) {
        Log.e(LOG_TAG, "call failure", throwable);
        // Only transport I/O errors post NETWORK_ERROR and show the connection dialog; ApiError
        // instances are excluded here.
        if(!(throwable instanceof  ApiError) && throwable instanceof IOException){
            EventBus.getDefault().post(BusEvent.NETWORK_ERROR);
            FragmentActivity activity = FlexMlsApplication.getInstance().getMainActivity();
            if(activity!=null && !activity.isFinishing()) {
                BaseApiUtil.getInstance().showErrorDialog(activity, activity.getString(R.string.error_title),
                        activity.getString(R.string.error_msg_network_connection));
            }
        }
    }

    /**
     * Skips handling when there is no live main activity; otherwise handleRetrofitError runs with
     * dialogs enabled.
     */
    protected void apiFailure(ApiError error) {
        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        if(activity!=null && !activity.isFinishing()) {
            BaseApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
        }
    }

    protected abstract void doHandleResult(final T response);

    /**
     * Any failure while reading or parsing the error body, such as a missing body, malformed JSON
     * or absent response data, falls back to an ApiError with code -1001 and the HTTP status
     * message. rawErrorResponse stays UNKNOWN in the log if the body was never read.
     */
    private ApiError parseError(Response<?> response){
        int code = response.raw().code();
        String msg = response.raw().message();
        String requestUrl = response.raw().request().url().toString();
        String rawErrorResponse = "UNKNOWN";
        ApiError apiError;
        try {
            Gson gson = new Gson();
            ResponseBody errorBody = response.errorBody();
            rawErrorResponse = errorBody.string();
            SparkResponse<?> sparkResponse = gson.fromJson(rawErrorResponse, SparkResponse.class);
            ResponseData responseData = sparkResponse.getResponseData();
            apiError = new ApiError(responseData.getErrorMessage(), responseData.getErrorCode(), responseData.getSuccess(), code,requestUrl);
        } catch (Throwable e) {
            String logMsg = String.format("Unable to work with spark response %s %d: %s | %s", requestUrl, code, msg,
                rawErrorResponse);
          Log.e(LOG_TAG, logMsg);
          FlurryUtil.logError(FlurryEvent.ILLEGAL_STATE, logMsg, e);
          apiError = new ApiError(msg, -1001, false, code,requestUrl);
        }
        return apiError;
    }
}
