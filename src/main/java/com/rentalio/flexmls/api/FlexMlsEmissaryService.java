/*
 * Retrofit declarations for two asynchronous POST calls, one to open a session and one to log out,
 * each answering through a callback.
 */
package com.rentalio.flexmls.api;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.POST;

public interface FlexMlsEmissaryService {

	public static final String SESSION = "/flexmlssession";
	public static final String LOGOUT_SESSION = "/logout";
	
	/**
	 * The reply body is parsed into a SparkResponse carrying a SessionId.
	 */
	@POST(SESSION)
	void session(Callback<SparkResponse<SessionId>> callback);
	
	@POST(LOGOUT_SESSION)
	void logoutSession(Callback<JsonObject> callback);
}
