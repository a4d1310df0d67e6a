/*
 * Sends a listing tracking GET built from caller-supplied query parameters.
 */
package com.rentalio.flexmls.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface FlexMlsTrackingService {
    @GET("cgi-bin/listing.php")
    Call<SparkResponse> trackListing(@QueryMap Map<String, String> options);
}
