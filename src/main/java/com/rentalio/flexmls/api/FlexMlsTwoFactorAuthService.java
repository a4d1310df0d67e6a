/*
 * Declares the ticket endpoints for password login, second-factor code submission, code-type
 * lookup and SSO info by username. Login and code submission send form fields, and the leading
 * slashes resolve paths from the host root.
 */
package com.rentalio.flexmls.api;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FlexMlsTwoFactorAuthService {
    String LOGIN = "/ticket/login.json";
    String CODE = "/ticket/code.json";
    String SSO_INFO = "/ticket/sso_info";

    @FormUrlEncoded
    @POST(LOGIN)
    Call<SparkResponse<AuthResult>> login(@retrofit2.http.Field("user") String username, @retrofit2.http.Field("password") String password);

    @FormUrlEncoded
    @POST(CODE)
    Call<SparkResponse<AuthResultSecondFactorComplete>> loginSecondFactor(@retrofit2.http.Field("code") String code, @retrofit2.http.Field("remember") String rememberDevice);

    @GET(CODE)
    Call<SparkResponse<AuthResultSecondFactorCodeType>> codeType();

    @GET(SSO_INFO)
    Call<SparkResponse<SsoInfo>> getSsoInfo(@Query("username") String username);
}
