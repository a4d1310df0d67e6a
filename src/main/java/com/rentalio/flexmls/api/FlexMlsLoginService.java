/*
 * Retrofit declaration of the form-encoded login POST, sending the user and password fields, in a
 * blocking form and a callback form.
 */
package com.rentalio.flexmls.api;

import retrofit.Callback;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FlexMlsLoginService {
	
	public static final String LOGIN = "/ticket/login.json";

	/**
	 * This form returns the parsed AuthResult directly, so under Retrofit it blocks the calling
	 * thread until the reply arrives.
	 */
	@POST(LOGIN)
	@FormUrlEncoded
	AuthResult login(@retrofit.http.Field("user") String  user, @retrofit.http.Field("password") String password);

	/*
	 * Asynchronous variant; the result is delivered to the callback.
	 */
	@POST(LOGIN)
	@FormUrlEncoded
	void login(@retrofit.http.Field("user") String user, @retrofit.http.Field("password") String password, Callback<AuthResult> callback);
}
