/*
 * Declares location lookups that all hit one CGI endpoint. They differ by the fixed query flags in
 * each path and by which caller parameters they add, and a separate call returns the list of
 * location fields.
 */
package com.rentalio.flexmls.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FlexMlsLocationService {
    @GET("cgi-bin/mainmenu.cgi?cmd=srv+api/search/getLocations.json&command_line_mode=true&l=10&std=Y&o=p")
    Call<LocationResponse> getLocations(@Query("tech_id") String techId, @Query("ma") String mlsAbbr, @Query("p") String propertyType, @Query("q") String query);

    /**
     * Passes the field to search as f, and sends std=N where the other lookups send std=Y.
     */
    @GET("cgi-bin/mainmenu.cgi?cmd=srv+api/search/getLocations.json&command_line_mode=true&std=N&o=p")
    Call<LocationResponse> getLocationsByFieldId(@Query("tech_id") String techId, @Query("ma") String mlsAbbr, @Query("p") String propertyType, @Query("q") String query, @Query("f") String fieldId, @Query("s") String startId, @Query("l") int limit);

    @GET("cgi-bin/mainmenu.cgi?cmd=srv+api/search/getLocations.json&command_line_mode=true&std=Y&o=p")
    Call<LocationResponse> getLocations(@Query("tech_id") String techId, @Query("ma") String mlsAbbr, @Query("p") String propertyType, @Query("q") String query, @Query("name") String name, @Query("s") String startId, @Query("l") int limit);

    @GET("cgi-bin/mainmenu.cgi?cmd=srv+api/search/getLocationFields.json&command_line_mode=true&std=Y&a=b&o=p")
    Call<List<LocationField>> getLocationFields(@Query("tech_id") String techId, @Query("m") String metadataSrc, @Query("p") String propertyType);

}
