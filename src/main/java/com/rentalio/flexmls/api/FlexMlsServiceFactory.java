/*
 * Builds the app's Retrofit service proxies lazily and caches each one, all over a single shared
 * OkHttpClient, from one process-wide instance. The client's interceptor adds agent, version and
 * cookie headers to every request and re-sends 503 responses that name a Retry-After delay. The
 * cookie jar records the Ticket and passport cookie values in shared preferences but hands no
 * cookies back, so outgoing cookies come only from the interceptor's header. Base URLs come from
 * fixed constants or from the data manager at build time. Only the apps service can be dropped and
 * rebuilt.
 */
package com.rentalio.flexmls.api;

import android.content.SharedPreferences;
import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.deserializer.ClustersDeserializer;
import com.rentalio.flexmls.api.deserializer.ListingDeserializer;
import com.rentalio.flexmls.api.deserializer.NewsFeedDeserializer;
import com.rentalio.flexmls.api.deserializer.NewsFeedEventDeserializer;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.gonative.android.MyApplication;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FlexMlsServiceFactory {
    private static final String LOG_TAG = "FlexMlsServiceFactory";
    /**
     * Passed to the data manager to pick the apps service base URL.
     */
    private static final boolean USE_PROD_SERVICES = true;

    /**
     * Created by the first instance() call and reused afterwards.
     */
    private static FlexMlsServiceFactory instance;

    /**
     * Each service field stays null until its getter first runs, and is then reused.
     */
    private FlexMlsTwoFactorAuthService flexMlsTwoFactorAuthService;
    private FlexMlsService flexMlsSparkApiService;
    private FlexMlsLocationService flexMlsLocationService;
    private FlexMlsAppsService flexMlsAppsService;
    private FlexMlsTrackingService flexMlsTrackingService;

    /**
     * Shared by every Retrofit instance, so the headers, retry, timeout and cookie jar apply to
     * all services.
     */
    private final OkHttpClient okClient;

    private static final String LOCATION_SERVICE = "https://www.listings.example/";
    private static final String TRACKING_SERVICE = "https://gather.listings.example/";

    public FlexMlsServiceFactory() {
        final SharedPreferences prefs = GeneralUtil.getSharedPreferences();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // NONE makes the logging interceptor pass traffic through without logging; raise the level
        // to see requests.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .followSslRedirects(false)
                .readTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Header values are fetched on each request, so changes take effect
                        // without rebuilding the client.
                        String userAgentHeader = GeneralUtil.getUserAgentHeaderString();
                        Request.Builder builder = request.newBuilder()
                                .addHeader("X-SparkApi-User-Agent", userAgentHeader)
                                .addHeader("User-Agent", userAgentHeader)
                                .addHeader("X-App-Version", GeneralUtil.getAppVersionHeaderString());
                        // The cookie jar supplies no cookies, so this header is the only cookie
                        // source; an empty string adds no header.
                        String cookies = GeneralUtil.generateCookieString();
                        if (cookies.length() > 0) {
                            builder.addHeader("Cookie", cookies);
                        }
                        request = builder.build();
                        Response response = chain.proceed(request);
                        // Retry 503 responses that carry a Retry-After header, giving up after two retries
                        if (response.code() == 503) {
                            String retryAfter = response.header("Retry-After");
                            if (retryAfter != null) {
                                int wait = parseWait(retryAfter);
                                boolean retry = true;
                                int count = 0;
                                while (retry) {
                                    try {
                                        // Retry-After is read as whole seconds, so "5" blocks the
                                        // thread running the call for 5000 ms.
                                        Thread.sleep(wait * 1000);
                                        // The previous response is closed before the request is
                                        // sent again, so its connection is released.
                                        response.close();
                                        response = chain.proceed(request);
                                        // Any non-503 response, or a 503 without Retry-After, ends
                                        // the loop and is returned as is.
                                        retryAfter = response.code() == 503 ? response.header("Retry-After") : null;
                                        retry = retryAfter != null;
                                        // A null header yields 1 here, but that value goes unused
                                        // because the loop then ends.
                                        wait = parseWait(retryAfter);
                                        count++;
                                        Log.i(LOG_TAG, String.format("Retrying %s for the %d time", request.url().toString(), count));
                                        // Trace: the first reply is 503; retry 1 also returns 503
                                        // with the header, so count becomes 1 and the loop goes
                                        // on; retry 2 returns 503 with the header again, so count
                                        // becomes 2 and the synthetic response below replaces it.
                                        // At most three requests are sent.
                                        if (retry && count == 2) {
                                            retry = false;
                                            response.close();
                                            // The request, protocol, code and message are all set
                                            // so the built Response is valid; callers see an
                                            // ordinary 503 with an empty body and no Retry-After.
                                            response = new Response.Builder()
                                                    .message(String.format("Max retries attempted for %s", request.url().toString()))
                                                    .protocol(Protocol.HTTP_1_1)
                                                    .body(ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), ""))
                                                    .request(request).code(503)
                                                    .build();
                                        }
                                    } catch (InterruptedException ignored) {
                                        // An interrupt during the sleep ends retrying, and the
                                        // last received response is returned unclosed.
                                        retry = false;
                                    }
                                }
                            }

                        }
                        return response;
                    }
                })
                .addInterceptor(logging);

        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Only the Ticket and passport cookies are kept, each overwriting its previous
                // preference value; all other cookies are dropped.
                for (Cookie cookie : cookies) {
                    if (cookie.name().equals("Ticket")) {
                        String value = cookie.value();
                        prefs.edit().putString("ticket_cookie", value).apply();
                    }
                    if (cookie.name().equals("passport")) {
                        String value = cookie.value();
                        prefs.edit().putString("passport_cookie", value).apply();
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Returns an empty list so that OkHttp attaches no cookies itself.
                List<Cookie> cookies = new ArrayList<>();
                return cookies;
            }
        });
        okClient = builder.build();
    }

    /**
     * Returns the delay in seconds. A null value or one that is not an integer, such as an
     * HTTP-date, gives 1, and "3" gives 3.
     */
    private int parseWait(String retryAfter) {
        if (retryAfter == null) {
            return 1;
        }
        try {
            return Integer.parseInt(retryAfter);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static public FlexMlsServiceFactory instance() {
        if (instance == null) {
            instance = new FlexMlsServiceFactory();
        }
        return instance;
    }

    public FlexMlsTwoFactorAuthService getFlexMlsTwoFactorAuthService() {
        if (flexMlsTwoFactorAuthService == null) {
            // The host is picked by the data manager's auth URL index, which is read only when the
            // service is first built; Retrofit requires the trailing slash on the base URL.
            String url = "https://" + MyApplication.SparkAuthUrl.getUrl(FlexMlsApplication.getInstance().getDataManager().getSparkAuthUrlIndex()) + "/";

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            flexMlsTwoFactorAuthService = retrofit.create(FlexMlsTwoFactorAuthService.class);
        }
        return flexMlsTwoFactorAuthService;
    }

    public FlexMlsService getEmissaryApiService() {
        if (flexMlsSparkApiService == null) {
            // The trailing slash after emissary lets relative endpoint paths resolve beneath that
            // segment.
            String baseUrl = "https://" + MyApplication.SparkApiUrl.getUrl(FlexMlsApplication.getInstance().getDataManager().getSparkApiUrlIndex()) + "/emissary/";
            flexMlsSparkApiService = createService(baseUrl);
        }
        return flexMlsSparkApiService;
    }

    private FlexMlsService createService(String baseUrl) {

        // Only the emissary service gets these custom deserializers; the other services use a
        // default Gson.
        Gson gsonConfig = new GsonBuilder()
                .registerTypeAdapter(ClustersResult.class, new ClustersDeserializer())
                .registerTypeAdapter(Listing.class, new ListingDeserializer())
                .registerTypeAdapter(NewsFeed.class, new NewsFeedDeserializer())
                .registerTypeAdapter(NewsFeedEvent.class, new NewsFeedEventDeserializer())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(gsonConfig))
                .build();
        return retrofit.create(FlexMlsService.class);
    }

    public FlexMlsLocationService getFlexMlsLocationService() {
        if (flexMlsLocationService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(LOCATION_SERVICE)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            flexMlsLocationService = retrofit.create(FlexMlsLocationService.class);
        }
        return flexMlsLocationService;
    }

    public FlexMlsAppsService getFlexMlsAppsService() {
        // The base URL is fetched on every call but used only when building. After
        // resetFlexMlsAppsService, the next call rebuilds against the current URL.
        String baseUrl = FlexMlsApplication.getInstance().getDataManager().getFlexMlsAppsServiceBaseUrl(USE_PROD_SERVICES);
        if (flexMlsAppsService == null) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            flexMlsAppsService = retrofit.create(FlexMlsAppsService.class);
        }
        return flexMlsAppsService;
    }

    /**
     * Drops the cached apps service so that the next getter call builds a new one.
     */
    public void resetFlexMlsAppsService() {
        flexMlsAppsService = null;
    }

    public FlexMlsTrackingService getFlexMlsTrackingService() {
        if (flexMlsTrackingService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(TRACKING_SERVICE)
                    .client(okClient)
                    .addConverterFactory(new NullConverterFactory())
                    .build();
            flexMlsTrackingService = retrofit.create(FlexMlsTrackingService.class);
        }
        return flexMlsTrackingService;
    }

    // Discards every response body
    private static class NullConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    return null;
                }
            };
        }
    }
}
