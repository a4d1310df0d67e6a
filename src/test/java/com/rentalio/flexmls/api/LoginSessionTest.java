/*
 * Checks the app's HTTP client and error handling against a JDK HttpServer bound to a loopback
 * port that the OS picks. Before each test the FlexMlsServiceFactory singleton is cleared by
 * reflection, and a server is started whose single handler picks status, headers and body from the
 * request path, counts every request and records the last Cookie header. Two tests send requests
 * through the app's own OkHttpClient, read from the factory's private okClient field. One test
 * feeds responses from a plain Retrofit into a BaseCallback. The last test uses only StartupHelper
 * and the shared preferences.
 */
package com.rentalio.flexmls.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.service.StartupHelper.AuthStage;
import com.rentalio.flexmls.util.GeneralUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Cookies, 503 retries, error parsing and auth stages on the login/session path, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    interface Api {
        @GET("{path}")
        Call<ResponseBody> get(@Path("path") String path);
    }

    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server and port.
     */
    private HttpServer server;
    private String base;
    /**
     * Counts every request the handler receives during a test. It is written on the server's
     * thread and read on the test thread, hence the atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * The Cookie header of the most recent request, or null when none was sent. It is volatile
     * because the handler thread writes it and the test thread reads it.
     */
    private volatile String cookieSent;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // These are the preferences the assertions read, including ticket_cookie, which the first
        // test expects the app client to have written.
        prefs = GeneralUtil.getSharedPreferences();
        // each test has its own application, so the client is made again with its preferences
        java.lang.reflect.Field factory = FlexMlsServiceFactory.class.getDeclaredField("instance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Port 0 lets the OS choose a free port, which is read back when building base. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" receives every path, so the branches below decide the response.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counting and recording happen before the response is sent, so both values are in
            // place by the time the client's call returns.
            hits.incrementAndGet();
            cookieSent = exchange.getRequestHeaders().getFirst("Cookie");
            int code = 200;
            String body = "{}";
            // Only /login sets a cookie; it gets 200 with "{}" like every unmatched path.
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "Ticket=T9; Path=/");
            } else if (path.startsWith("/busy")) {
                code = 503;
                if (path.endsWith("after")) {
                    exchange.getResponseHeaders().add("Retry-After", "1");
                }
            } else if (path.equals("/expired")) {
                code = 401;
                body = "{\"D\":{\"Success\":false,\"Code\":1020,\"Message\":\"Session expired\"}}";
            } else if (path.equals("/html")) {
                code = 500;
                body = "<html>oops</html>";
            }
            // The length is taken from the UTF-8 bytes rather than the string. It is sent as a
            // fixed Content-Length, which must be done before the body is written.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing ends the exchange; without it the client would keep waiting for the rest of
            // the response.
            exchange.close();
        });
        server.start();
        // The trailing slash is required by Retrofit's baseUrl, and it lets tests append paths
        // with no leading slash.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads the private okClient from the factory by reflection, so the request carries whatever
     * the app configured on that client; the cookie and retry assertions observe exactly that. The
     * caller owns the returned response and must close it.
     */
    private okhttp3.Response viaAppClient(String path) throws Exception {
        java.lang.reflect.Field f = FlexMlsServiceFactory.class.getDeclaredField("okClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(FlexMlsServiceFactory.instance());
        return client.newCall(new Request.Builder().url(base + path).build()).execute();
    }

    @Test
    public void storedTokensGoOutAsOneCookieHeaderAndATicketCookieIsKept() throws Exception {
        // No tokens are stored yet, so the first request goes out with no Cookie header. The
        // Ticket=T9 from Set-Cookie is expected in ticket_cookie afterwards.
        viaAppClient("login").close();
        assertNull(cookieSent);
        assertEquals("T9", prefs.getString("ticket_cookie", ""));

        // commit writes synchronously, so the next request already sees the UAT and session id.
        prefs.edit().putString("uat_cookie", "U").putString("session_id", "S").commit();
        viaAppClient("any").close();
        // The header orders Ticket, UAT and the session id, each followed by ";". The session id
        // key uses the flex_private_ prefix while no passport is stored.
        assertEquals("Ticket=T9;UAT=U;flex_private_oauth_sso_session_id=S;", cookieSent);

        // Once passport_cookie exists, passport leads the string and the session id key switches
        // to the flex_vow_ prefix.
        prefs.edit().putString("passport_cookie", "P").commit();
        assertEquals("passport=P;Ticket=T9;UAT=U;flex_vow_oauth_sso_session_id=S;", GeneralUtil.generateCookieString());
    }

    @Test
    public void a503WithRetryAfterIsTriedThreeTimesThenStaysA503() throws Exception {
        // With Retry-After the server is hit 3 times. The final 503 is returned with its message
        // replaced by "Max retries attempted for" and the URL.
        okhttp3.Response response = viaAppClient("busy-after");
        assertEquals(503, response.code());
        assertEquals("Max retries attempted for " + base + "busy-after", response.message());
        assertEquals(3, hits.get());

        // Without Retry-After the 503 comes back after one request: hits goes from 3 to 4.
        assertEquals(503, viaAppClient("busy").code());
        assertEquals(4, hits.get());
    }

    @Test
    public void aFailedCallGetsTheSparkErrorOrCodeMinus1001ForABodyThatIsNotSpark() throws Exception {
        // A one-element array lets the anonymous callback store its outcome from inside a local
        // class.
        final Object[] failure = new Object[1];
        BaseCallback<ResponseBody> callback = new BaseCallback<ResponseBody>() {
            @Override
            protected void doHandleResult(ResponseBody response) {
                failure[0] = "result";
            }

            @Override
            protected void callFailed(Throwable throwable) {
                failure[0] = throwable;
            }
        };
        // No converter is added, so the only body type is ResponseBody. The app's client and
        // interceptors are not involved.
        Api api = new Retrofit.Builder().baseUrl(base).build().create(Api.class);

        Call<ResponseBody> call = api.get("expired");
        // The call runs synchronously and its response is handed to onResponse directly, so the
        // callback runs on the test thread before the assertions.
        callback.onResponse(call, call.execute());
        // If doHandleResult ran instead, failure holds the string "result" and this cast throws.
        ApiError error = (ApiError) failure[0];
        assertEquals("Session expired", error.getMessage());
        assertEquals(1020, error.getErrorCode());
        assertEquals(401, error.getHttpStatusCode());

        // For the non-JSON 500 body the error code falls back to -1001. The message falls back to
        // the status line's reason text.
        call = api.get("html");
        callback.onResponse(call, call.execute());
        error = (ApiError) failure[0];
        assertEquals(-1001, error.getErrorCode());
        assertEquals("Internal Server Error", error.getMessage());
        assertEquals(500, error.getHttpStatusCode());
    }

    @Test
    public void authStagesPersistAndReacquiringASessionBlanksAllButTheDeviceToken() {
        // With nothing stored, a new helper starts at USER_PASS_ENTRY.
        StartupHelper helper = new StartupHelper();
        assertEquals(AuthStage.USER_PASS_ENTRY, helper.getAuthStage());
        // Gson parses this single-quoted JSON because fromJson reads leniently. Each completed
        // step moves the stage one further.
        helper.setUserPassComplete(new Gson().fromJson("{'Ticket':'T'}", AuthResult.class), true);
        assertEquals(AuthStage.CODE_ENTRY, helper.getAuthStage());
        helper.setCodeEntryComplete("U");
        assertEquals(AuthStage.ACQUIRE_SESSION, helper.getAuthStage());
        helper.setSessionAcquired("S");
        // Extra keys are stored directly so the reset below can show which ones it blanks and
        // which it keeps.
        prefs.edit().putString("session_json", "{}").putString("session_type", "FBS")
                .putString("password", "pw").putString("passport_cookie", "P").commit();
        assertEquals("passport=P;Ticket=T;UAT=U;flex_vow_oauth_sso_session_id=S;", GeneralUtil.generateCookieString());
        // A new StartupHelper reading COMPLETE shows the stage is persisted, not only held in the
        // first helper.
        assertEquals(AuthStage.COMPLETE, new StartupHelper().getAuthStage());

        // Going back to ACQUIRE_SESSION removes the ticket, session id and passport from the
        // cookie string but keeps UAT and the password.
        helper.setAuthStage(AuthStage.ACQUIRE_SESSION);
        assertEquals("UAT=U;", GeneralUtil.generateCookieString());
        // The concatenation is "" only if both values are empty strings. A removed key would give
        // null here and the text "nullnull", so the reset blanks these keys rather than removing
        // them.
        assertEquals("", prefs.getString("session_json", null) + prefs.getString("session_type", null));
        assertEquals("pw", prefs.getString("password", null));
        assertEquals(AuthStage.ACQUIRE_SESSION, new StartupHelper().getAuthStage());
    }
}
