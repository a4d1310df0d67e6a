/*
 * Declares calls that translate a flat filter map into a search form and a form back into a filter
 * map, plus a display-determination lookup returning raw JSON.
 */
package com.rentalio.flexmls.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface FlexMlsAppsService {
    @FormUrlEncoded
    @POST("search/translate/filter")
    Call<SparkResponse<SearchForm>> filterToForm(@FieldMap Map<String, String> filter);

    @POST("search/translate/form")
    Call<SparkResponse<Map<String, String>>> formToFilter(@Body Map<String, Map<String, Object>> form);

    /**
     * encoded = true keeps slashes in determinationPath as path separators, and the leading slash
     * resolves the path from the host root, not from the base URL's path.
     */
    @GET("/c3pi/{determinationPath}")
    Call<SparkResponse<JsonObject>> c3piDisplayDetermination(@Path(value = "determinationPath", encoded = true) String determinationPath, @QueryMap Map<String, String> userTokens);
}
