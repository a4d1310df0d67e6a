/*
 * Decides whether a c3pi app can be shown for a listing and builds its launch URL. evaluateApp
 * takes the app's chosen URI options, adds a ListingKey parameter, and has DataResolver resolve
 * every parameter. With a display-determination URI, the resolved values go to that service and
 * its answer gates the app; otherwise the app is shown at once. Showing means calling
 * Callback.displayApp with the launch URI plus the resolved values as query parameters. On a
 * failure or a negative answer, the callback is not called.
 */
package com.rentalio.flexmls.c3pi;

import android.net.Uri;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Evaluator
{
	public static final String LOG_TAG = GeneralUtil.logTagForClass(Evaluator.class);
	
	public interface Callback
	{
		public void displayApp(C3piApp app, String launchUrl);
	}
	
	public static void evaluateApp(final C3piApp app, final Listing listing, final Callback callback)
	{
		final C3piFlexmlsIntegration.UriOptions uriOptions = app.getUriOptions();
		final String appUri = app.getLaunchUri();
		
		final String displayDeterminationServiceUri = uriOptions.getDisplayDeterminationServiceUri();
		// A non-empty display-determination URI must contain /c3pi, and the text after it becomes
		// the service path. For example, a URI ending in /c3pi/showing/check gives /showing/check.
		// A null or empty URI gives an empty path, which skips the service.
		final String displayDeterminationServicePath = displayDeterminationServiceUri != null && !displayDeterminationServiceUri.isEmpty() ? 
				displayDeterminationServiceUri.split("/c3pi")[1] : "";
		
		final JsonArray params = uriOptions.getUriOptionsParams();
		
		// tack on the listing key to the list of parameters we need to resolve
		String listingKeyParamJsonString = "{\"Name\": \"ListingKey\",\"Value\": {\"Standard\": \"ListingId\"},\"Platforms\": []}";
		// The ListingKey parameter takes the listing's ListingId standard field.
		JsonElement listingKeyParamJsonObject = new JsonParser().parse(listingKeyParamJsonString);
		params.add(listingKeyParamJsonObject);
		
		final DataResolver dataResolver = new DataResolver();
		dataResolver.resolveParams(params, listing, new DataResolver.ParamsCallback()
		{
			@Override
			public void paramsComplete(boolean success, Map<String, String> resolvedParams)
			{
				// A failed resolution arrives with a null map, so an empty map is used instead;
				// success is already false in that case.
				final Map<String, String> params = resolvedParams != null ? resolvedParams : new HashMap<String, String>(); 
				
				// sanity check we have non null values to pass to url query parameters
				for (String key : params.keySet())
				{
					if (params.get(key) == null)
					{
						String message = String.format("Invalid c3pi query parameter %s has a null value for listing %s",
													   key, listing.getResourceUri());
						
						Log.e(LOG_TAG, message);
						FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, message);
						// Any null value turns the result into a failure, so no query parameter is
						// ever built from null.
						success = false;
					}
				}
				
				if (success && displayDeterminationServicePath.length() > 0)
				{
					@SuppressWarnings({ "rawtypes", "unchecked" })
					BaseCallback<SparkResponse<JsonObject>> caller = 
						new BaseCallback<SparkResponse<JsonObject>>(FlexMlsServiceFactory.instance().getFlexMlsAppsService().c3piDisplayDetermination(displayDeterminationServicePath, params))
					{
		    			@Override
						protected void doHandleResult(SparkResponse<JsonObject> response)
		    			{
		    				// the main activity may have gone away since the call was made
		    				if (!FlexMlsApplication.getInstance().mainActivityIsValid())
		    					return;
	
		    				List<JsonObject> results = response.getResponseData().getResults();
	                		boolean showTheApp = false;
		    				
	                		// An empty results list leaves showTheApp false.
	                		JsonObject resultsJson = results != null && !results.isEmpty() ? results.get(0) : null;
	                		
	                		// the first entry's boolean value tells whether the app can be shown
	                		try
	                		{
		                		// Only the first entry of the first result is read. A boolean
		                		// primitive gives its value, a string primitive counts only when
		                		// it reads true ignoring case, and any other shape leaves
		                		// showTheApp false.
		                		if (resultsJson != null && !resultsJson.entrySet().isEmpty())
		                		{
		                			Map.Entry<String, JsonElement> mapEntry = resultsJson.entrySet().iterator().next();
	
		                			JsonElement jsonElement = mapEntry.getValue();
		                			
		                			if (jsonElement != null && jsonElement.isJsonPrimitive())
		                				showTheApp = jsonElement.getAsBoolean();
		                		}
	                		}
	                		catch (JsonParseException ex)
	                		{}
	                		
	                		if (showTheApp)
	                		{
	                			String resolvedUri = createFullyResolvedIntegrationUri(appUri, params);
	                			callback.displayApp(app, resolvedUri);
	                		}
		    			}
		    			
		    			// API errors are dropped without logging, which leaves the app hidden.
		    			@Override
		    			protected void apiFailure(ApiError apiError)
		    			{}
		    			
		    			@Override
	                	protected void callFailed(Throwable t)
		    			{
		    				FlurryUtil.logEvent(FlurryEvent.C3PI_FAILURE, String.format("displayDetermination failed: %s, %s", displayDeterminationServicePath, params));
		    			}
		            };
		            
		            CallExecutor.getInstance().executeCall(caller);
				}
				else if (success && displayDeterminationServicePath.length() == 0)
				{
					String resolvedUri = createFullyResolvedIntegrationUri(appUri, params);
					callback.displayApp(app, resolvedUri);
				}
			}
		});
	}
	
	/**
	 * Appends each parameter to the app URI as a query parameter in the map's iteration order, and
	 * Uri.Builder encodes the values.
	 */
	private static String createFullyResolvedIntegrationUri(String appUri, Map<String, String> params)
	{
		Uri.Builder builder = Uri.parse(appUri).buildUpon();
		
		for (String key : params.keySet())
		{
			builder.appendQueryParameter(key, params.get(key));
		}
		
		Uri resolvedUri = builder.build();
		
		return resolvedUri.toString();
	}
}
