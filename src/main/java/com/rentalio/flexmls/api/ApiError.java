/*
 * Checked exception for a failed API call. Beside the message passed to Exception, it keeps the
 * service's error code, a success flag, the HTTP status and the request URL, all set once in the
 * constructor and readable through getters.
 */
package com.rentalio.flexmls.api;

public class ApiError extends Exception {
    private int errorCode;
    private boolean success;
    private int httpStatusCode;
    private String url;

    public ApiError(String message, int errorCode, boolean success, int httpStatusCode, String url) {
        super(message);
        this.errorCode = errorCode;
        this.success = success;
        this.httpStatusCode = httpStatusCode;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Lists every stored field but not the exception message.
     */
    @Override
    public String toString() {
        return "ApiError{" +
                "errorCode=" + errorCode +
                ", success=" + success +
                ", httpStatusCode=" + httpStatusCode +
                ", url='" + url + '\'' +
                '}';
    }
}
