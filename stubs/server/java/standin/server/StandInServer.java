/*
 * Stand-in for the listings service the app talks to (the sign-in host's /ticket/* calls, the API host's
 * /emissary/* session, REST and flexiapi calls, the location service and the tracking pixel on the web host),
 * which cannot be had. One HTTPS server on 127.0.0.1:443 (or the address in -Dstandin.address) answers every host name the same, routing by path,
 * over the data in the seed file (see Store) with the _filter language evaluated by Filter.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	private static HttpsServer server;
	private static ExecutorService pool;
	private static Store store;
	private static final Object LOCK = new Object();
	private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
	/** GSON drops members whose value is JSON null; an answer that must name them as null is written with this one. */
	private static final Gson GSON_NULLS = new com.google.gson.GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	/** Listing keys sent only when named in _expand. */
	private static final List<String> EXPANDABLE = Arrays.asList("Photos", "OpenHouses", "TourOfHomes", "Documents",
			"Videos", "VirtualTours", "Rooms", "PrivateOfficeRemarks", "Supplement");

	private StandInServer() {
	}

	public static synchronized void start() {
		if (server != null) return;
		try {
			store = new Store(System.getProperty("standin.seed", "stubs/server/seed.json"));
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(pool);
			server.createContext("/", StandInServer::handle);
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("Stand-in server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
		synchronized (LOCK) {
			store = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-in listings server on https://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ request plumbing

	private static final class Req {
		final HttpExchange x;
		final String method, path;
		final Map<String, String> query, form = new HashMap<>(), cookies = new HashMap<>();
		final String body;
		String[] g;
		Store.Session session;
		Gson gson = GSON;

		Req(HttpExchange x) throws IOException {
			this.x = x;
			method = x.getRequestMethod();
			path = x.getRequestURI().getRawPath();
			query = params(x.getRequestURI().getRawQuery());
			try (InputStream in = x.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) form.putAll(params(body));
			List<String> cookieHeaders = x.getRequestHeaders().get("Cookie");
			if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split(";")) {
				int i = c.indexOf('=');
				if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
			}
		}

		static Map<String, String> params(String raw) {
			Map<String, String> m = new LinkedHashMap<>();
			if (raw == null || raw.isEmpty()) return m;
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
			return m;
		}

		boolean on(String verb, String regex) {
			if (!method.equals(verb)) return false;
			Matcher m = Pattern.compile(regex).matcher(path);
			if (!m.matches()) return false;
			g = new String[m.groupCount() + 1];
			// a "+" in a path is a plus, not a space as in a query
			for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i) == null ? null : URLDecoder.decode(m.group(i).replace("+", "%2B"), StandardCharsets.UTF_8);
			return true;
		}

		String q(String k) {
			String v = query.get(k);
			return v == null ? "" : v;
		}

		Set<String> expand() {
			Set<String> s = new HashSet<>();
			for (String e : q("_expand").split(",")) s.add(e.trim());
			return s;
		}

		/** The "D" object of a JSON body. */
		JsonObject data() {
			try {
				JsonElement d = JsonParser.parseString(body).getAsJsonObject().get("D");
				if (d != null && d.isJsonObject()) return d.getAsJsonObject();
			} catch (RuntimeException ignored) {
			}
			throw new Filter.BadFilter("The request body must be {\"D\":{...}}");
		}

		void send(int status, String type, byte[] bytes, String... headers) throws IOException {
			x.getResponseHeaders().set("Content-Type", type);
			for (int i = 0; i + 1 < headers.length; i += 2) x.getResponseHeaders().add(headers[i], headers[i + 1]);
			x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(bytes);
			}
		}

		void json(int status, JsonElement e, String... headers) throws IOException {
			send(status, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8), headers);
		}

		void ok(JsonArray results, String... headers) throws IOException {
			ok(results, null, headers);
		}

		void ok(JsonArray results, JsonObject pagination, String... headers) throws IOException {
			JsonObject d = new JsonObject();
			d.addProperty("Success", true);
			d.add("Results", results);
			if (pagination != null) d.add("Pagination", pagination);
			json(200, envelope(d), headers);
		}

		void one(JsonElement result, String... headers) throws IOException {
			JsonArray a = new JsonArray();
			a.add(result);
			ok(a, headers);
		}

		void error(int status, int code, String message) throws IOException {
			JsonObject d = new JsonObject();
			d.addProperty("Success", false);
			d.addProperty("Code", code);
			d.addProperty("Message", message);
			json(status, envelope(d));
		}
	}

	private static JsonObject envelope(JsonObject d) {
		JsonObject o = new JsonObject();
		o.add("D", d);
		return o;
	}

	private static void handle(HttpExchange x) {
		try {
			Req r = new Req(x);
			try {
				synchronized (LOCK) {
					if (store != null) route(r);
				}
			} catch (Filter.BadFilter e) {
				r.error(400, 1053, e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				r.error(500, 1500, "Stand-in server error: " + e);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			x.close();
		}
	}

	// ------------------------------------------------------------------ routes

	private static void route(Req r) throws IOException {
		if (r.path.startsWith("/ticket/")) {
			ticket(r);
		} else if (r.on("POST", "/emissary/flexmlssession")) {
			createSession(r);
		} else if (r.on("POST", "/emissary/logout")) {
			logout(r);
		} else if (r.path.startsWith("/emissary/")) {
			Store.Session s = store.sessions.get(r.cookies.getOrDefault("flex_private_oauth_sso_session_id",
					r.cookies.getOrDefault("flex_vow_oauth_sso_session_id", "")));
			if (s == null) {
				r.error(401, 1020, "Session token has expired");
				return;
			}
			r.session = s;
			if (!emissary(r, store.acting(s))) r.error(404, 1404, "No such resource: " + r.method + " " + r.path);
		} else if (r.on("GET", "/cgi-bin/mainmenu.cgi")) {
			locations(r);
		} else if (r.on("GET", "/cgi-bin/listing.php")) {
			r.json(200, new JsonObject());
		} else if (r.on("GET", "/photos/([^/]+)\\.(?:jpg|png)")) {
			photo(r);
		} else {
			r.error(404, 1404, "No such resource: " + r.method + " " + r.path);
		}
	}

	private static void ticket(Req r) throws IOException {
		Store.Ticket t = store.tickets.get(r.cookies.getOrDefault("Ticket", ""));
		JsonObject res = new JsonObject();
		if (r.on("GET", "/ticket/sso_info")) {
			JsonObject a = store.account(r.q("username"));
			if (a == null) {
				r.error(404, 1404, "Unknown user name");
				return;
			}
			res.addProperty("domain", "listings.example");
			res.addProperty("sso_initiator", "");
			res.addProperty("master", "");
			res.addProperty("mobile_remote_idp", "false");
			r.one(res);
		} else if (r.on("POST", "/ticket/login.json")) {
			JsonObject a = store.account(r.form.getOrDefault("user", ""));
			if (a == null || !a.has("_Password") || !a.get("_Password").getAsString().equals(r.form.get("password"))) {
				res.addProperty("error", "Invalid username or password.");
				r.one(res);
				return;
			}
			String login = a.get("LoginName").getAsString(), token = store.token();
			res.addProperty("error", "");
			if (store.consumers.contains(a)) {
				store.passports.put(token, login);
				res.addProperty("passport", token);
				res.addProperty("TwoFactorRequired", false);
				r.one(res, "Set-Cookie", "passport=" + token + "; Path=/; Secure; HttpOnly");
				return;
			}
			String uat = r.cookies.get("UAT");
			boolean twoFactor = a.has("_TwoFactor")
					&& !(uat != null && login.equals(store.uats.get(uat)) && store.remembered.get(uat));
			store.tickets.put(token, new Store.Ticket(login, !twoFactor));
			res.addProperty("Ticket", token);
			res.addProperty("TwoFactorRequired", twoFactor);
			r.one(res, "Set-Cookie", "Ticket=" + token + "; Path=/; Secure; HttpOnly");
		} else if (t == null) {
			r.error(401, 1020, "Sign in first: no valid ticket");
		} else if (!store.account(t.login).has("_TwoFactor")) {
			r.error(400, 1053, "Two-factor sign-in is not set up for this user");
		} else if (r.on("GET", "/ticket/code.json")) {
			JsonObject tf = store.account(t.login).getAsJsonObject("_TwoFactor");
			String number = tf.get("Number").getAsString();
			res.addProperty("CodeMethod", tf.get("CodeMethod").getAsString());
			res.addProperty("Number", number.substring(0, Math.max(0, number.length() - 4)).replaceAll("\\d", "*")
					+ number.substring(Math.max(0, number.length() - 4)));
			r.one(res);
		} else if (r.on("POST", "/ticket/code.json")) {
			JsonObject tf = store.account(t.login).getAsJsonObject("_TwoFactor");
			JsonObject d = new JsonObject();
			if (!tf.get("Code").getAsString().equals(r.form.get("code"))) {
				res.addProperty("error", "The code is not valid.");
				d.addProperty("Success", false);
			} else {
				t.verified = true;
				String uat = store.token();
				store.uats.put(uat, t.login);
				store.remembered.put(uat, "yes".equals(r.form.get("remember")));
				res.addProperty("UAT", uat);
				d.addProperty("Success", true);
			}
			JsonArray a = new JsonArray();
			a.add(res);
			d.add("Results", a);
			r.json(200, envelope(d));
		} else {
			r.error(404, 1404, "No such resource: " + r.method + " " + r.path);
		}
	}

	private static void createSession(Req r) throws IOException {
		String ticket = r.cookies.getOrDefault("Ticket", ""), passport = r.cookies.getOrDefault("passport", "");
		Store.Ticket t = store.tickets.get(ticket);
		Store.Session s;
		if (t != null && t.verified) {
			s = new Store.Session(store.token(), t.login, ticket, false);
		} else if (store.passports.containsKey(passport)) {
			s = new Store.Session(store.token(), store.passports.get(passport), passport, true);
		} else {
			r.error(401, 1020, t != null ? "Two-factor code still required" : "Invalid or expired ticket");
			return;
		}
		store.sessions.put(s.id, s);
		JsonObject res = new JsonObject();
		res.addProperty("sso_session", s.id);
		r.one(res);
	}

	private static void logout(Req r) throws IOException {
		Set<String> gone = new HashSet<>();
		for (String k : new String[]{"Ticket", "passport"}) if (r.cookies.containsKey(k)) gone.add(r.cookies.get(k));
		store.tickets.keySet().removeAll(gone);
		store.passports.keySet().removeAll(gone);
		store.sessions.values().removeIf(s -> gone.contains(s.credential));
		store.sessions.remove(r.cookies.getOrDefault("flex_private_oauth_sso_session_id", ""));
		store.sessions.remove(r.cookies.getOrDefault("flex_vow_oauth_sso_session_id", ""));
		r.json(200, new JsonObject());
	}

	/** The /emissary/ calls of a signed-in session; false when nothing matches. */
	private static boolean emissary(Req r, JsonObject me) throws IOException {
		String my = me.get("Id").getAsString(), v1 = "/emissary/api/v1/";
		JsonObject seed = store.seed;
		// ---- system, account, metadata
		if (r.on("GET", v1 + "system")) {
			r.one(systemInfo(r.session, me));
		} else if (r.on("PUT", v1 + "system/pseudo")) {
			pseudo(r);
		} else if (r.on("GET", v1 + "system/search")) {
			r.one(seed.get("SystemSearch"));
		} else if (r.on("GET", v1 + "portal")) {
			r.one(seed.get("Portal"));
		} else if (r.on("GET", v1 + "my/account")) {
			r.one(Store.out(me));
		} else if (r.on("GET", v1 + "accounts/meta")) {
			JsonObject meta = new JsonObject();
			JsonArray mls = new JsonArray();
			mls.add(seed.get("Mls"));
			meta.add("Mls", mls);
			r.one(meta);
		} else if (r.on("GET", v1 + "accounts/report")) {
			List<JsonObject> l = filter(r, store.accounts, o -> k -> o.get(k));
			page(r, l, Store::out);
		} else if (r.on("GET", v1 + "accounts/([^/]+)/report")) {
			JsonObject a = Store.find(store.accounts, "Id", r.g[1]);
			if (a == null) r.error(404, 1404, "No such account");
			else r.one(Store.out(a));
		} else if (r.on("GET", v1 + "(customfields|standardfields|fields/order)/lastupdated")) {
			JsonObject d = new JsonObject();
			d.addProperty("Success", true);
			d.addProperty("LastUpdated", seed.get("MetadataLastUpdated").getAsString());
			r.json(200, envelope(d));
		} else if (r.on("GET", v1 + "customfields")) {
			r.one(seed.get("CustomFieldsMeta"));
		} else if (r.on("GET", v1 + "standardfields")) {
			r.one(seed.get("StandardFieldsMeta"));
		} else if (r.on("GET", v1 + "standardfields/([^/]+)")) {
			JsonElement f = seed.getAsJsonObject("StandardFieldsMeta").get(r.g[1]);
			if (f == null) {
				r.error(404, 1404, "No such standard field: " + r.g[1]);
				return true;
			}
			JsonObject m = new JsonObject();
			m.add(r.g[1], f);
			r.one(m);
		} else if (r.on("GET", v1 + "fields/order")) {
			r.one(seed.get("FieldOrder"));
		} else if (r.on("GET", v1 + "propertytypes")) {
			List<String> mls = Arrays.asList(r.q("_mls").split(","));
			JsonArray a = new JsonArray();
			for (JsonElement p : seed.getAsJsonArray("PropertyTypes"))
				if (r.q("_mls").isEmpty() || mls.contains(p.getAsJsonObject().get("MlsId").getAsString())) a.add(p);
			r.ok(a);
		} else if (r.on("GET", v1 + "searchtemplates/quicksearches")) {
			r.ok(seed.getAsJsonArray("SearchTemplates"));
		} else if (r.on("GET", v1 + "searchtemplates/quicksearches/([^/]+)")) {
			String id = r.g[1].equals("default") ? seed.get("DefaultSearchTemplateId").getAsString() : r.g[1];
			JsonObject t = Store.find(list(seed.getAsJsonArray("SearchTemplates")), "Id", id);
			if (t == null) r.error(404, 1404, "No such search template");
			else r.one(t);
		} else if (r.on("GET", v1 + "searchtemplates/sorts")) {
			r.ok(seed.getAsJsonArray("Sorts"));
		} else if (r.on("GET", v1 + "searchtemplates/sorts/([^/]+)")) {
			JsonObject t = Store.find(list(seed.getAsJsonArray("Sorts")), "Id", r.g[1]);
			if (t == null) r.error(404, 1404, "No such sort");
			else r.one(t);
		} else if (r.on("GET", "/emissary/flexiapi/prefs/([^/]+)")) {
			JsonElement p = seed.getAsJsonObject("Preferences").get(r.g[1]);
			if (p == null) {
				r.error(404, 1404, "No such preference: " + r.g[1]);
				return true;
			}
			JsonObject o = new JsonObject();
			o.addProperty("Name", r.g[1]);
			o.add("Value", p);
			r.one(o);
		} else if (r.on("GET", "/emissary/appstore/apps")) {
			r.ok(store.seed.has("C3piApps") ? store.seed.getAsJsonArray("C3piApps") : new JsonArray());
		} else {
			return listingsAndSharing(r, me, my) || people(r, me, my);
		}
		return true;
	}

	private static JsonObject systemInfo(Store.Session s, JsonObject me) {
		JsonObject mls = store.seed.getAsJsonObject("Mls"), o = new JsonObject();
		for (String k : new String[]{"Id", "Name", "Office", "OfficeId", "Company", "CompanyId"}) if (me.has(k)) o.add(k, me.get(k));
		o.add("Mls", mls.get("Name"));
		o.add("MlsId", mls.get("Id"));
		o.add("Configuration", store.seed.get("Configuration"));
		JsonObject real = store.account(s.login);
		if (real.has("_CanPseudo")) {
			JsonObject p = new JsonObject();
			p.add("Id", me.get("Id"));
			p.add("LoginName", me.get("LoginName"));
			p.add("Name", me.get("Name"));
			p.add("Level", me.get("UserType"));
			o.add("Pseudo", p);
		}
		return o;
	}

	private static void pseudo(Req r) throws IOException {
		JsonElement name = r.data().get("LoginName");
		JsonObject target = name == null ? null : Store.find(store.accounts, "LoginName", name.getAsString());
		if (!store.account(r.session.login).has("_CanPseudo")) {
			r.error(403, 1015, "This account may not work as another user");
		} else if (target == null || !"Member".equals(target.get("UserType").getAsString())) {
			r.error(400, 1053, "No member with the login name " + (name == null ? "" : name.getAsString()));
		} else {
			if (target.get("LoginName").getAsString().equalsIgnoreCase(r.session.login)) store.pseudo.remove(r.session.login);
			else store.pseudo.put(r.session.login, target.get("LoginName").getAsString());
			r.ok(new JsonArray());
		}
	}

	// ------------------------------------------------------------------ listings, carts, searches, sharing

	private static boolean listingsAndSharing(Req r, JsonObject me, String my) throws IOException {
		String v1 = "/emissary/api/v1/";
		if (r.on("GET", v1 + "(?:contacts/[^/]+/)?listings")) {
			List<JsonObject> l = sort(filter(r, store.listings, StandInServer::listingField), r.q("_orderby"));
			Set<String> ex = r.expand();
			page(r, l, o -> listing(o, ex, my));
		} else if (r.on("GET", v1 + "(?:contacts/[^/]+/)?listings/clusters")) {
			clusters(r);
		} else if (r.on("GET", v1 + "listings/([^/]+)/documents")) {
			JsonObject l = Store.find(store.listings, "Id", r.g[1]);
			if (l == null) r.error(404, 1404, "No such listing");
			else r.ok(l.getAsJsonObject("StandardFields").has("Documents")
					? l.getAsJsonObject("StandardFields").getAsJsonArray("Documents") : new JsonArray());
		} else if (r.on("GET", v1 + "listings/([^/]+)")) {
			JsonObject l = Store.find(store.listings, "Id", r.g[1]);
			if (l == null) {
				r.error(404, 1404, "No such listing: " + r.g[1]);
				return true;
			}
			Set<String> ex = r.expand();
			JsonArray a = new JsonArray();
			for (JsonObject o : filter(r, List.of(l), StandInServer::listingField)) a.add(listing(o, ex, my));
			r.ok(a);
		} else if (r.on("PUT", v1 + "flexmls/listings/([^/]+)")) {
			JsonObject l = Store.find(store.listings, "Id", r.g[1]), d = r.data();
			if (l == null) r.error(404, 1404, "No such listing");
			else if (!my.equals(str(l.getAsJsonObject("StandardFields"), "ListAgentId"))) r.error(403, 1015, "Only the listing agent may edit this listing");
			else {
				JsonObject sf = l.getAsJsonObject("StandardFields");
				if (d.has("ListPrice")) {
					sf.add("ListPrice", d.get("ListPrice"));
					sf.add("CurrentPrice", d.get("ListPrice"));
					sf.addProperty("MajorChangeType", "Price Change");
					sf.addProperty("MajorChangeTimestamp", Store.now());
				}
				if (d.has("ExpirationDate")) l.add("ExpirationDate", d.get("ExpirationDate"));
				sf.addProperty("ModificationTimestamp", Store.now());
				r.ok(new JsonArray());
			}
		} else if (r.on("POST", v1 + "sharedlinks/(listings|search|cart)")) {
			sharedLink(r, my);
		} else if (r.on("POST", v1 + "sharedlistings")) {
			List<String> ids = Store.strings(r.data().get("ListingIds"));
			if (ids.isEmpty() || !ids.stream().allMatch(i -> Store.find(store.listings, "Id", i) != null)) {
				r.error(400, 1053, "ListingIds must name existing listings");
				return true;
			}
			JsonObject o = new JsonObject();
			o.addProperty("SharedUri", "https://www.listings.example/share/listings/" + String.join(",", ids));
			r.one(o);
		} else if (r.on("POST", "/emissary/gabby_gale/flexmail/templated/shared_link")) {
			JsonObject m = new JsonObject();
			for (Map.Entry<String, String> e : r.query.entrySet()) m.addProperty(e.getKey(), e.getValue());
			if (Store.find(store.shared, "Id", r.q("share_id")) == null) r.error(400, 1053, "No such shared link");
			else if (contact(my, r.q("contact_id")) == null) r.error(400, 1053, "No such contact");
			else {
				store.mails.add(m);
				r.ok(new JsonArray());
			}
		} else if (r.on("GET", v1 + "(?:contacts/([^/]+)/)?listingcarts(/portal)?")) {
			String cid = r.g[1];
			if (cid != null && contact(my, cid) == null) {
				r.error(404, 1404, "No such contact");
				return true;
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : store.carts)
				if (my.equals(str(c, "OwnerId")) && (cid == null ? !c.has("_ContactId") : cid.equals(str(c, "_ContactId")))
						&& (r.g[2] == null || c.has("PortalCartType") && !"Custom".equals(str(c, "PortalCartType")))) l.add(c);
			page(r, filter(r, l, o -> k -> o.get(k)), StandInServer::cart);
		} else if (r.on("GET", v1 + "(?:contacts/([^/]+)/)?listingcarts/([^/]+)")) {
			JsonObject c = cart(my, r.g[1], r.g[2]);
			if (c == null) r.error(404, 1404, "No such collection");
			else r.one(cart(c));
		} else if (r.on("POST", v1 + "(?:contacts/([^/]+)/)?listingcarts")) {
			if (r.g[1] != null && contact(my, r.g[1]) == null) {
				r.error(404, 1404, "No such contact");
				return true;
			}
			JsonArray made = new JsonArray();
			for (JsonElement e : r.data().getAsJsonArray("ListingCarts")) {
				JsonObject req = e.getAsJsonObject(), c = new JsonObject();
				String id = store.newId();
				c.addProperty("Id", id);
				c.addProperty("ResourceUri", "/v1/listingcarts/" + id);
				c.addProperty("OwnerId", my);
				String name = str(req, "Name");
				c.addProperty("Name", name.isEmpty() || (req.has("AutoName") && req.get("AutoName").getAsBoolean()) ? "Collection " + (store.carts.size() + 1) : name);
				c.add("ListingIds", Store.strings(validListings(Store.strings(req.get("ListingIds")))));
				if (r.g[1] != null) { // a contact's own collection
					c.addProperty("_ContactId", r.g[1]);
					c.addProperty("PortalCartType", "Custom");
				}
				store.carts.add(c);
				made.add(cart(c));
			}
			r.ok(made);
		} else if (r.on("POST", v1 + "(?:contacts/([^/]+)/)?listingcarts/([^/]+)")) {
			JsonObject c = cart(my, r.g[1], r.g[2]);
			if (c == null) {
				r.error(404, 1404, "No such collection");
				return true;
			}
			Set<String> ids = new java.util.LinkedHashSet<>(Store.strings(c.get("ListingIds")));
			ids.addAll(validListings(Store.strings(r.data().get("ListingIds"))));
			c.add("ListingIds", Store.strings(ids));
			r.ok(new JsonArray());
		} else if (r.on("DELETE", v1 + "(?:contacts/([^/]+)/)?listingcarts/([^/]+)/listings/([^/]+)")) {
			JsonObject c = cart(my, r.g[1], r.g[2]);
			List<String> ids = c == null ? null : Store.strings(c.get("ListingIds"));
			if (ids == null || !ids.remove(r.g[3])) {
				r.error(404, 1404, "The listing is not in that collection");
				return true;
			}
			c.add("ListingIds", Store.strings(ids));
			r.ok(new JsonArray());
		} else if (r.on("DELETE", v1 + "listingcarts/([^/]+)")) {
			JsonObject c = cart(my, null, r.g[1]);
			if (c == null) r.error(404, 1404, "No such collection");
			else {
				store.carts.remove(c);
				r.ok(new JsonArray());
			}
		} else {
			return savedSearches(r, my);
		}
		return true;
	}

	private static List<String> validListings(List<String> ids) {
		for (String id : ids) if (Store.find(store.listings, "Id", id) == null) throw new Filter.BadFilter("No such listing: " + id);
		return ids;
	}

	private static JsonObject cart(String my, String contactId, String id) {
		JsonObject c = Store.find(store.carts, "Id", id);
		if (c == null || !my.equals(str(c, "OwnerId"))) return null;
		return contactId == null || contactId.equals(str(c, "_ContactId")) ? c : null;
	}

	private static JsonObject cart(JsonObject c) {
		JsonObject o = Store.out(c);
		o.addProperty("ListingCount", Store.strings(c.get("ListingIds")).size());
		return o;
	}

	private static void sharedLink(Req r, String my) throws IOException {
		JsonObject d = r.data(), link = new JsonObject();
		String id = store.newId(), kind = r.g[1];
		link.addProperty("Id", id);
		link.addProperty("ResourceUri", "/v1/sharedlinks/" + id);
		link.addProperty("SharedUri", "https://www.listings.example/share/" + id);
		link.addProperty("Mode", "Public");
		link.addProperty("Type", d.has("Type") ? d.get("Type").getAsString() : "Direct");
		if (kind.equals("listings")) {
			List<String> ids = Store.strings(d.get("ListingIds"));
			if (ids.isEmpty()) throw new Filter.BadFilter("ListingIds must not be empty");
			link.add("ListingIds", Store.strings(validListings(ids)));
		} else if (kind.equals("search")) {
			JsonObject s = search(my, str(d, "SearchId"));
			if (s == null) {
				r.error(400, 1053, "No such saved search: " + str(d, "SearchId"));
				return;
			}
			link.add("SavedSearch", Store.out(s));
		} else {
			JsonObject c = cart(my, null, str(d, "CartId"));
			if (c == null) {
				r.error(400, 1053, "No such collection: " + str(d, "CartId"));
				return;
			}
			link.add("ListingCart", cart(c));
			link.add("ListingIds", c.get("ListingIds"));
		}
		store.shared.add(link);
		r.one(link);
	}

	private static JsonObject search(String my, String id) {
		JsonObject s = Store.find(store.searches, "Id", id);
		return s != null && my.equals(str(s, "OwnerId")) ? s : null;
	}

	private static JsonObject searchOut(JsonObject s, Set<String> expand, String contactId) {
		JsonObject o = Store.out(s);
		JsonArray feeds = s.has("NewsFeeds") ? s.getAsJsonArray("NewsFeeds") : new JsonArray();
		o.remove("NewsFeeds");
		if (expand.contains("NewsFeeds")) o.add("NewsFeeds", feeds);
		if (expand.contains("NewsFeedSubscriptionSummary")) {
			int active = 0;
			for (JsonElement f : feeds) if (f.getAsJsonObject().get("Active").getAsBoolean()) active++;
			JsonObject sum = new JsonObject();
			sum.addProperty("ActiveSubscription", active > 0);
			sum.addProperty("TotalActiveSubscriptionsCount", active);
			o.add("NewsFeedSubscriptionSummary", sum);
		}
		if (expand.contains("Provided") && contactId != null) o.addProperty("Provided", "true");
		return o;
	}

	private static boolean savedSearches(Req r, String my) throws IOException {
		String v1 = "/emissary/api/v1/";
		Set<String> ex = r.expand();
		if (r.on("GET", v1 + "savedsearches(?:/tags/([^/]+))?")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject s : store.searches)
				if (my.equals(str(s, "OwnerId")) && (r.g[1] == null || Store.strings(s.get("Tags")).stream().anyMatch(r.g[1]::equalsIgnoreCase))) l.add(s);
			page(r, filter(r, l, o -> k -> o.get(k)), s -> searchOut(s, ex, null));
		} else if (r.on("GET", v1 + "contacts/([^/]+)/savedsearches")) {
			List<JsonObject> l = new ArrayList<>();
			String cid = r.g[1];
			for (JsonObject s : store.searches)
				if (my.equals(str(s, "OwnerId")) && Store.strings(s.get("ContactIds")).contains(cid)) l.add(s);
			page(r, filter(r, l, o -> k -> o.get(k)), s -> searchOut(s, ex, cid));
		} else if (r.on("GET", v1 + "(?:contacts/([^/]+)/)?savedsearches/([^/]+)")) {
			JsonObject s = search(my, r.g[2]);
			if (s == null || (r.g[1] != null && !Store.strings(s.get("ContactIds")).contains(r.g[1]))) r.error(404, 1404, "No such saved search");
			else r.one(searchOut(s, ex, r.g[1]));
		} else if (r.on("POST", v1 + "savedsearches")) {
			JsonObject s = new JsonObject();
			String id = store.newId();
			s.addProperty("Id", id);
			s.addProperty("ResourceUri", "/v1/savedsearches/" + id);
			s.addProperty("OwnerId", my);
			s.addProperty("Name", "");
			s.addProperty("Description", "");
			s.addProperty("Filter", "");
			s.add("Tags", new JsonArray());
			s.add("ContactIds", new JsonArray());
			updateSearch(s, r.data(), my);
			if (str(s, "Name").isEmpty()) throw new Filter.BadFilter("A saved search needs a Name");
			store.searches.add(s);
			r.one(searchOut(s, ex, null));
		} else if (r.on("PUT", v1 + "savedsearches/([^/]+)")) {
			JsonObject s = search(my, r.g[1]);
			if (s == null) r.error(404, 1404, "No such saved search");
			else {
				updateSearch(s, r.data(), my);
				r.one(searchOut(s, ex, null));
			}
		} else if (r.on("PUT", v1 + "savedsearches/([^/]+)/contacts/([^/]+)")) {
			JsonObject s = search(my, r.g[1]);
			if (s == null || contact(my, r.g[2]) == null) r.error(404, 1404, "No such saved search or contact");
			else {
				List<String> ids = Store.strings(s.get("ContactIds"));
				if (!ids.contains(r.g[2])) ids.add(r.g[2]);
				s.add("ContactIds", Store.strings(ids));
				r.one(searchOut(s, ex, null));
			}
		} else if (r.on("DELETE", v1 + "savedsearches/([^/]+)(/newsfeeds)?")) {
			JsonObject s = search(my, r.g[1]);
			if (s == null) r.error(404, 1404, "No such saved search");
			else {
				if (r.g[2] != null) s.add("NewsFeeds", new JsonArray());
				else store.searches.remove(s);
				r.ok(new JsonArray());
			}
		} else if (r.on("GET", v1 + "newsfeeds/validation")) {
			Filter.parse(r.q("_filter"), id -> searchFilter(my, id));
			r.ok(new JsonArray());
		} else if (r.on("POST", v1 + "contacts/([^/]+)/newsfeeds") || r.on("PUT", v1 + "contacts/([^/]+)/newsfeeds/([^/]+)")) {
			newsFeed(r, my);
		} else if (r.on("GET", "/emissary/flexiapi/recent/search")) {
			r.ok(recent());
		} else if (r.on("POST", "/emissary/flexiapi/recent/search")) {
			JsonObject d = r.data();
			store.recent.removeIf(o -> o.get("id") != null && o.get("id").equals(d.get("id")));
			store.recent.add(0, d);
			r.ok(new JsonArray());
		} else {
			return false;
		}
		return true;
	}

	private static JsonArray recent() {
		JsonArray a = new JsonArray();
		store.recent.forEach(a::add);
		return a;
	}

	private static void updateSearch(JsonObject s, JsonObject d, String my) {
		for (String k : new String[]{"Name", "Description", "Filter", "QuickSearchId"}) if (d.has(k)) s.add(k, d.get(k));
		for (String k : new String[]{"Tags", "ContactIds"}) if (d.has(k)) s.add(k, d.get(k));
		Filter.parse(str(s, "Filter"), id -> searchFilter(my, id));
		s.addProperty("ModificationTimestamp", Store.now());
	}

	private static String searchFilter(String my, String id) {
		JsonObject s = search(my, id);
		return s == null ? null : str(s, "Filter");
	}

	private static void newsFeed(Req r, String my) throws IOException {
		JsonObject d = r.data();
		if (contact(my, r.g[1]) == null) {
			r.error(404, 1404, "No such contact");
			return;
		}
		JsonObject feed = null;
		JsonObject owner = null;
		if (r.g.length > 2) {
			for (JsonObject s : store.searches) if (s.has("NewsFeeds")) for (JsonElement f : s.getAsJsonArray("NewsFeeds"))
				if (str(f.getAsJsonObject(), "Id").equals(r.g[2])) { feed = f.getAsJsonObject(); owner = s; }
			if (feed == null || !my.equals(str(owner, "OwnerId"))) {
				r.error(404, 1404, "No such news feed");
				return;
			}
		} else {
			JsonObject sub = d.has("Subscription") ? d.getAsJsonObject("Subscription") : d.getAsJsonObject("subscription");
			String sid = sub == null ? "" : sub.has("Id") ? str(sub, "Id") : str(sub, "id");
			owner = search(my, sid);
			if (owner == null) {
				r.error(400, 1053, "The news feed must subscribe to a saved search");
				return;
			}
			feed = new JsonObject();
			String id = store.newId();
			feed.addProperty("Id", id);
			feed.addProperty("ResourceUri", "/v1/newsfeeds/" + id);
			feed.addProperty("OwnerId", my);
			feed.addProperty("Curated", false);
			feed.addProperty("Type", "Search");
			feed.addProperty("Name", str(owner, "Name"));
			feed.addProperty("CreatedTimestamp", Store.now());
			JsonObject s = new JsonObject();
			for (String k : new String[]{"Id", "ResourceUri", "Name", "OwnerId", "Description", "Filter"}) s.add(k, owner.get(k));
			feed.add("Subscription", s);
			if (!owner.has("NewsFeeds")) owner.add("NewsFeeds", new JsonArray());
			owner.getAsJsonArray("NewsFeeds").add(feed);
			List<String> ids = Store.strings(owner.get("ContactIds"));
			if (!ids.contains(r.g[1])) ids.add(r.g[1]);
			owner.add("ContactIds", Store.strings(ids));
		}
		feed.addProperty("Active", !d.has("Active") || d.get("Active").getAsBoolean());
		if (d.has("Name") && !str(d, "Name").isEmpty()) feed.add("Name", d.get("Name"));
		JsonElement m = d.has("NotificationMethods") ? d.get("NotificationMethods") : d.get("notificationMethods");
		feed.add("NotificationMethods", m != null ? m : new JsonArray());
		feed.addProperty("ModificationTimestamp", Store.now());
		r.one(feed);
	}

	// ------------------------------------------------------------------ contacts, members, messages, news feed

	private static JsonObject contact(String my, String id) {
		JsonObject c = Store.find(store.contacts, "Id", id);
		return c != null && my.equals(str(c, "OwnerId")) ? c : null;
	}

	private static JsonObject contactOut(JsonObject c, Set<String> expand) {
		JsonObject o = Store.out(c);
		for (String k : new String[]{"Portal", "VowActive", "VowEnabled"}) if (!expand.contains(k)) o.remove(k);
		return o;
	}

	private static boolean people(Req r, JsonObject me, String my) throws IOException {
		String v1 = "/emissary/api/v1/";
		Set<String> ex = r.expand();
		if (r.on("GET", v1 + "contacts")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : store.contacts) if (my.equals(str(c, "OwnerId"))) l.add(c);
			l.sort(Comparator.comparing(c -> str(c, "DisplayName").toLowerCase()));
			page(r, filter(r, l, o -> k -> o.get(k)), c -> contactOut(c, ex));
		} else if (r.on("GET", v1 + "contacts/([^/]+)")) {
			JsonObject c = contact(my, r.g[1]);
			if (c == null) r.error(404, 1404, "No such contact");
			else r.one(contactOut(c, ex));
		} else if (r.on("POST", v1 + "contacts") || r.on("PUT", v1 + "contacts/([^/]+)")) {
			JsonObject c = r.g.length > 1 ? contact(my, r.g[1]) : new JsonObject(), d = r.data();
			if (c == null) {
				r.error(404, 1404, "No such contact");
				return true;
			}
			for (String k : new String[]{"GivenName", "FamilyName", "PrimaryEmail", "PrimaryPhoneNumber", "DisplayName"}) if (d.has(k)) c.add(k, d.get(k));
			if (str(c, "DisplayName").isEmpty()) c.addProperty("DisplayName", (str(c, "GivenName") + " " + str(c, "FamilyName")).trim());
			if (str(c, "DisplayName").isEmpty()) throw new Filter.BadFilter("A contact needs a name");
			if (!c.has("Id")) {
				String id = store.newId();
				c.addProperty("Id", id);
				c.addProperty("ResourceUri", "/v1/contacts/" + id);
				c.addProperty("OwnerId", my);
				c.addProperty("VowExists", false);
				c.addProperty("VowActive", false);
				c.addProperty("VowEnabled", false);
				store.contacts.add(c);
			}
			r.one(contactOut(c, ex));
		} else if (r.on("DELETE", v1 + "contacts/([^/]+)")) {
			JsonObject c = contact(my, r.g[1]);
			if (c == null) r.error(404, 1404, "No such contact");
			else {
				store.contacts.remove(c);
				store.carts.removeIf(k -> r.g[1].equals(str(k, "_ContactId")));
				r.ok(new JsonArray());
			}
		} else if (r.on("POST", v1 + "contacts/([^/]+)/portal") || r.on("PUT", v1 + "contacts/([^/]+)/portal")) {
			portal(r, my);
		} else if (r.on("GET", v1 + "(?:contacts/([^/]+)/)?messages")) {
			String cid = r.g[1];
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : store.messages) {
				List<String> to = Store.strings(m.get("RecipientIds"));
				boolean mine = my.equals(str(m, "SenderId")) || to.contains(my);
				if (mine && !m.has("ReplyToId") && (cid == null || cid.equals(str(m, "SenderId")) || to.contains(cid))) l.add(m);
			}
			l.sort(Comparator.comparing((JsonObject m) -> str(m, "CreatedTimestamp")).reversed());
			page(r, l, m -> message(m, r.q("_expand"), my));
		} else if (r.on("GET", v1 + "(?:contacts/([^/]+)/)?messages/([^/]+)/replies")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : store.messages) if (r.g[2].equals(str(m, "ReplyToId"))) l.add(m);
			l.sort(Comparator.comparing((JsonObject m) -> str(m, "CreatedTimestamp")));
			page(r, l, m -> message(m, r.q("_expand"), my));
		} else if (r.on("PUT", v1 + "messages/([^/]+)(/replies)?")) {
			boolean read = !r.data().has("Read") || r.data().get("Read").getAsBoolean();
			for (JsonObject m : store.messages)
				if ((r.g[2] == null ? r.g[1].equals(str(m, "Id")) : r.g[1].equals(str(m, "ReplyToId")))
						&& Store.strings(m.get("RecipientIds")).contains(my)) m.addProperty("Read", read);
			r.ok(new JsonArray());
		} else if (r.on("GET", v1 + "messages/unread")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : store.messages) if (Store.strings(m.get("RecipientIds")).contains(my) && !m.get("Read").getAsBoolean()) l.add(m);
			r.query.put("_pagination", "count");
			page(r, l, m -> m);
		} else if (r.on("PUT", v1 + "messages/before/([^/]+)")) {
			String before = OffsetDateTime.parse(r.g[1], DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toInstant().toString();
			boolean read = !r.data().has("Read") || r.data().get("Read").getAsBoolean();
			for (JsonObject m : store.messages)
				if (Store.strings(m.get("RecipientIds")).contains(my) && str(m, "CreatedTimestamp").compareTo(before) <= 0) m.addProperty("Read", read);
			r.ok(new JsonArray());
		} else if (r.on("POST", v1 + "messages(?:/([^/]+)/replies)?")) {
			JsonObject d = r.data(), m = new JsonObject();
			if (r.g[1] != null && Store.find(store.messages, "Id", r.g[1]) == null) {
				r.error(404, 1404, "No such message");
				return true;
			}
			List<String> to = Store.strings(d.get("RecipientIds"));
			if (to.isEmpty() || !to.stream().allMatch(t -> contact(my, t) != null || Store.find(store.accounts, "Id", t) != null))
				throw new Filter.BadFilter("RecipientIds must name your contacts or members");
			String id = store.newId();
			m.addProperty("Id", id);
			m.addProperty("ResourceUri", "/v1/messages/" + id);
			m.addProperty("Type", d.has("Type") ? str(d, "Type") : "General");
			m.addProperty("Subject", str(d, "Subject"));
			m.addProperty("Body", str(d, "Body"));
			if (d.has("ListingId")) m.add("ListingId", d.get("ListingId"));
			if (r.g[1] != null) m.addProperty("ReplyToId", r.g[1]);
			m.addProperty("SenderId", my);
			m.add("RecipientIds", Store.strings(to));
			m.addProperty("Read", false);
			m.addProperty("CreatedTimestamp", Store.now());
			store.messages.add(m);
			r.ok(new JsonArray());
		} else if (r.on("GET", v1 + "contacts/([^/]+)/newsfeeds/events(/unviewed)?")) {
			if (contact(my, r.g[1]) == null) {
				r.error(404, 1404, "No such contact");
				return true;
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject e : store.events) {
				JsonObject li = Store.find(store.listings, "Id", str(e, "_ListingId"));
				if (li == null || !r.g[1].equals(str(e, "_ContactId")) || (r.g[2] != null && e.getAsJsonObject("NewsFeed").get("Viewed").getAsBoolean())) continue;
				JsonObject o = listing(li, ex, my);
				o.add("NewsFeed", e.get("NewsFeed"));
				l.add(o);
			}
			page(r, filter(r, l, o -> k -> o.getAsJsonObject("NewsFeed").has(k) ? o.getAsJsonObject("NewsFeed").get(k) : listingField(o).apply(k)), o -> o);
		} else {
			return quickLaunch(r, my);
		}
		return true;
	}

	private static void portal(Req r, String my) throws IOException {
		JsonObject c = contact(my, r.g[1]), d = r.data();
		if (c == null) {
			r.error(404, 1404, "No such contact");
			return;
		}
		boolean exists = c.has("VowExists") && c.get("VowExists").getAsBoolean();
		if (r.method.equals("POST") && exists) {
			r.error(409, 1110, "This contact already has a portal");
			return;
		}
		if (r.method.equals("PUT") && !exists) {
			r.error(404, 1100, "This contact has no portal");
			return;
		}
		if (d.has("Settings") && d.getAsJsonObject("Settings").has("Enabled"))
			c.add("VowEnabled", d.getAsJsonObject("Settings").get("Enabled"));
		if (r.method.equals("PUT")) {
			r.ok(new JsonArray());
			return;
		}
		String id = store.newId();
		JsonObject p = new JsonObject(), vow = new JsonObject();
		p.addProperty("Id", id);
		c.add("Portal", p);
		c.addProperty("VowExists", true);
		c.addProperty("VowActive", true);
		for (String name : new String[]{"Favorites", "Possibilities", "Recommended", "Rejects", "Removed"}) {
			JsonObject cart = new JsonObject();
			String cartId = store.newId();
			cart.addProperty("Id", cartId);
			cart.addProperty("ResourceUri", "/v1/listingcarts/" + cartId);
			cart.addProperty("OwnerId", my);
			cart.addProperty("Name", name);
			cart.addProperty("PortalCartType", name);
			cart.add("ListingIds", new JsonArray());
			cart.addProperty("_ContactId", r.g[1]);
			store.carts.add(cart);
		}
		vow.addProperty("ResourceUri", "/v1/contacts/" + r.g[1] + "/portal");
		vow.addProperty("Id", id);
		vow.addProperty("OwnerId", my);
		vow.addProperty("LoginName", d.has("LoginName") ? str(d, "LoginName") : str(c, "DisplayName"));
		vow.add("Locale", d.has("Locale") ? d.get("Locale") : new JsonObject());
		r.one(vow);
	}

	private static JsonObject participant(String id) {
		JsonObject a = Store.find(store.accounts, "Id", id), p = new JsonObject();
		p.addProperty("Id", id);
		if (a != null) {
			p.addProperty("ResourceUri", "/v1/accounts/" + id);
			for (String k : new String[]{"UserType", "Name", "OfficeId", "Office", "CompanyId", "Company"}) if (a.has(k)) p.add(k, a.get(k));
		} else {
			JsonObject c = Store.find(store.contacts, "Id", id);
			p.addProperty("ResourceUri", "/v1/contacts/" + id);
			p.addProperty("UserType", "Contact");
			p.addProperty("Name", c == null ? "" : str(c, "DisplayName"));
		}
		return p;
	}

	private static JsonObject message(JsonObject m, String expand, String my) {
		JsonObject o = Store.out(m);
		if (!expand.contains("Body")) o.remove("Body");
		if (expand.contains("Sender")) o.add("Sender", participant(str(m, "SenderId")));
		if (expand.contains("Recipients")) {
			JsonArray a = new JsonArray();
			for (String id : Store.strings(m.get("RecipientIds"))) a.add(participant(id));
			o.add("Recipients", a);
		}
		if (expand.contains("ThreadInfo")) {
			JsonObject t = new JsonObject();
			boolean replies = false, unread = Store.strings(m.get("RecipientIds")).contains(my) && !m.get("Read").getAsBoolean();
			for (JsonObject x : store.messages)
				if (str(m, "Id").equals(str(x, "ReplyToId"))) {
					replies = true;
					unread |= Store.strings(x.get("RecipientIds")).contains(my) && !x.get("Read").getAsBoolean();
				}
			t.addProperty("HasReplies", replies);
			t.addProperty("UnreadInThread", unread);
			o.add("ThreadInfo", t);
		}
		if (my.equals(str(m, "SenderId"))) o.addProperty("Read", true);
		return o;
	}

	private static boolean quickLaunch(Req r, String my) throws IOException {
		if (r.on("GET", "/emissary/quick_launch/herald")) {
			JsonObject d = new JsonObject();
			for (String k : new String[]{"DraftSearches", "LanguageSearches", "QuickSearches", "RecentSearches"}) d.add(k, new JsonArray());
			JsonArray res = new JsonArray();
			String text = r.q("_filter").trim().toLowerCase();
			if (r.q("init").equals("true") || text.length() < 2) {
				for (JsonElement t : store.seed.getAsJsonArray("SearchTemplates")) d.getAsJsonArray("QuickSearches").add(ql("QuickSearch", str(t.getAsJsonObject(), "Name"), str(t.getAsJsonObject(), "Id"), null));
			} else {
				for (JsonObject l : store.listings) {
					JsonObject sf = l.getAsJsonObject("StandardFields");
					String id = str(sf, "ListingId"), address = str(sf, "UnparsedFirstLineAddress") + ", " + str(sf, "City");
					if (id.toLowerCase().startsWith(text)) res.add(ql("ListingNumber", id, str(l, "Id"), "ListingId Eq '" + id + "'"));
					else if (address.toLowerCase().contains(text)) {
						JsonObject a = ql("ListingAddress", id, str(l, "Id"), "ListingId Eq '" + id + "'");
						a.addProperty("Description", address);
						res.add(a);
					}
				}
				for (JsonObject s : store.searches)
					if (my.equals(str(s, "OwnerId")) && str(s, "Name").toLowerCase().contains(text)) res.add(ql("SavedSearch", str(s, "Name"), str(s, "Id"), null));
				for (JsonObject c : store.contacts)
					if (my.equals(str(c, "OwnerId")) && str(c, "DisplayName").toLowerCase().contains(text)) res.add(ql("Contact", str(c, "DisplayName"), str(c, "Id"), null));
				for (JsonObject a : store.accounts)
					if (str(a, "Name").toLowerCase().contains(text)) {
						boolean office = "Office".equals(str(a, "UserType"));
						res.add(ql(office ? "Office" : "Member", str(a, "Name"), str(a, "Id"), (office ? "ListOfficeId" : "ListAgentId") + " Eq '" + str(a, "Id") + "'"));
					}
			}
			d.add("Results", res);
			d.addProperty("Query", r.q("_filter"));
			d.addProperty("Success", true);
			r.json(200, envelope(d));
		} else if (r.on("GET", "/emissary/quick_launch/omni")) {
			JsonObject d = new JsonObject();
			JsonArray res = new JsonArray();
			String text = r.q("_q").trim().toLowerCase();
			List<String> types = Arrays.asList(r.q("_p").split(","));
			List<String> ids = new ArrayList<>();
			for (JsonObject l : store.listings) {
				JsonObject sf = l.getAsJsonObject("StandardFields");
				if (text.isEmpty() || !str(sf, "UnparsedFirstLineAddress").toLowerCase().contains(text)) continue;
				if (!r.q("_p").isEmpty() && !types.contains(str(sf, "PropertyType"))) continue;
				JsonObject hit = new JsonObject(), li = new JsonObject();
				li.addProperty("Address", str(sf, "UnparsedFirstLineAddress") + ", " + str(sf, "City"));
				li.addProperty("Id", str(l, "Id"));
				li.addProperty("MlsId", str(sf, "MlsId"));
				li.addProperty("Number", str(sf, "ListingId"));
				hit.add("Listing", li);
				hit.addProperty("Type", "Listing");
				res.add(hit);
				ids.add("'" + str(sf, "ListingId") + "'");
			}
			d.addProperty("Query", r.q("_q"));
			d.add("Results", res);
			d.addProperty("SimpleAddressSearchSparkQl", "ListingId Eq " + (ids.isEmpty() ? "'none'" : String.join(",", ids)));
			d.addProperty("Success", true);
			r.json(200, envelope(d));
		} else {
			return false;
		}
		return true;
	}

	private static JsonObject ql(String category, String name, String id, String sparkQuery) {
		JsonObject o = new JsonObject();
		o.addProperty("Category", category);
		o.addProperty("Description", name);
		o.addProperty("Id", id);
		o.addProperty("Name", name);
		o.addProperty("Type", category);
		if (sparkQuery != null) o.addProperty("SparkQuery", sparkQuery);
		return o;
	}

	// ------------------------------------------------------------------ listing helpers

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	/** Field lookup for a listing: standard fields, ListingKey, and custom fields "Group"."Field" or by bare name. */
	private static Function<String, JsonElement> listingField(JsonObject l) {
		return name -> {
			JsonObject sf = l.getAsJsonObject("StandardFields");
			if (sf.has(name)) return sf.get(name);
			if (name.equals("ListingKey")) return l.get("Id");
			if (name.equals("ListingCart")) { // the ids of the carts that hold the listing
				JsonArray ids = new JsonArray();
				for (JsonObject c : store.carts) if (c.has("ListingIds") && c.getAsJsonArray("ListingIds").contains(l.get("Id"))) ids.add(c.get("Id"));
				return ids;
			}
			if (!l.has("CustomFields")) return null;
			int dot = name.indexOf('.');
			String group = dot < 0 ? null : name.substring(0, dot), field = dot < 0 ? name : name.substring(dot + 1);
			for (JsonElement main : l.getAsJsonArray("CustomFields").get(0).getAsJsonObject().getAsJsonArray("Main"))
				for (Map.Entry<String, JsonElement> g : main.getAsJsonObject().entrySet())
					if (group == null || g.getKey().equals(group))
						for (JsonElement f : g.getValue().getAsJsonArray())
							if (f.getAsJsonObject().has(field)) return f.getAsJsonObject().get(field);
			return null;
		};
	}

	private static List<JsonObject> filter(Req r, List<JsonObject> all, Function<JsonObject, Function<String, JsonElement>> fields) {
		String my = store.acting(r.session).get("Id").getAsString();
		Predicate<Function<String, JsonElement>> p = Filter.parse(r.q("_filter"), id -> searchFilter(my, id));
		return all.stream().filter(o -> p.test(fields.apply(o))).collect(Collectors.toList());
	}

	private static List<JsonObject> sort(List<JsonObject> l, String orderBy) {
		Comparator<JsonObject> c = null;
		for (String part : orderBy.split(",")) {
			part = part.trim();
			if (part.isEmpty()) continue;
			String field = part.replaceFirst("^[+-]", "");
			Comparator<JsonObject> one = (a, b) -> compareValues(listingField(a).apply(field), listingField(b).apply(field));
			if (part.startsWith("-")) one = one.reversed();
			c = c == null ? one : c.thenComparing(one);
		}
		if (c != null) l.sort(c);
		return l;
	}

	private static int compareValues(JsonElement a, JsonElement b) {
		String x = a == null || a.isJsonNull() ? "" : a.toString().replace("\"", ""), y = b == null || b.isJsonNull() ? "" : b.toString().replace("\"", "");
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareToIgnoreCase(y);
		}
	}

	/** Answers one page of a list; _pagination=1 adds the counts, _pagination=count sends only the counts. */
	private static void page(Req r, List<JsonObject> all, Function<JsonObject, JsonObject> out) throws IOException {
		int limit = r.q("_limit").isEmpty() ? 10 : Math.max(1, Integer.parseInt(r.q("_limit")));
		int pageNo = r.q("_page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.q("_page")));
		JsonArray res = new JsonArray();
		boolean countOnly = r.q("_pagination").equals("count");
		if (!countOnly) for (int i = (pageNo - 1) * limit; i < Math.min(all.size(), pageNo * limit); i++) res.add(out.apply(all.get(i)));
		JsonObject p = null;
		if (!r.q("_pagination").isEmpty()) {
			p = new JsonObject();
			p.addProperty("TotalRows", all.size());
			p.addProperty("PageSize", limit);
			p.addProperty("TotalPages", (all.size() + limit - 1) / limit);
			p.addProperty("CurrentPage", pageNo);
		}
		r.ok(res, p);
	}

	/** A listing as sent: expandable parts only when asked for, permissions worked out for the user. */
	private static JsonObject listing(JsonObject l, Set<String> expand, String my) {
		JsonObject o = Store.out(l), sf = o.getAsJsonObject("StandardFields");
		for (String k : EXPANDABLE) if (!expand.contains(k)) sf.remove(k);
		if (!expand.contains("CustomFields") && !expand.contains("CustomFieldsExpandedRaw")) o.remove("CustomFields");
		if (expand.contains("Permissions")) {
			boolean mine = my.equals(str(sf, "ListAgentId"));
			JsonObject perm = new JsonObject(), settings = new JsonObject();
			perm.addProperty("Editable", mine);
			settings.addProperty("StatusChange", mine);
			settings.addProperty("PriceChange", mine);
			settings.addProperty("Photos", false);
			perm.add("EditableSettings", settings);
			perm.add("AvailableStatusChanges", new JsonArray());
			o.add("Permissions", perm);
		}
		return o;
	}

	/** Clusters of the matching listings on a 3 x 3 grid over _location (or over all matches). */
	private static void clusters(Req r) throws IOException {
		List<JsonObject> all = filter(r, store.listings, StandInServer::listingField), in = new ArrayList<>();
		List<double[]> pts = new ArrayList<>();
		for (JsonObject l : all) {
			double[] p = Filter.point(listingField(l));
			if (p != null) pts.add(p);
		}
		List<double[]> area = r.q("_location").isEmpty() ? pts : Filter.shape(r.q("_location"));
		for (JsonObject l : all) {
			double[] p = Filter.point(listingField(l));
			if (p != null && (r.q("_location").isEmpty() || Filter.inside(area, p))) in.add(l);
		}
		JsonObject res = new JsonObject();
		res.add("Boundary", pts.isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(polygon(Filter.box(pts))));
		JsonArray clusters = new JsonArray();
		if (!in.isEmpty()) {
			double[] b = Filter.box(area);
			Map<Integer, List<JsonObject>> cells = new java.util.TreeMap<>();
			for (JsonObject l : in) {
				double[] p = Filter.point(listingField(l));
				int row = (int) Math.min(2, Math.max(0, (p[0] - b[0]) / Math.max(1e-9, b[2] - b[0]) * 3));
				int col = (int) Math.min(2, Math.max(0, (p[1] - b[1]) / Math.max(1e-9, b[3] - b[1]) * 3));
				cells.computeIfAbsent(row * 3 + col, k -> new ArrayList<>()).add(l);
			}
			for (List<JsonObject> cell : cells.values()) {
				JsonObject c = new JsonObject();
				List<double[]> cp = new ArrayList<>();
				double lat = 0, lng = 0;
				JsonArray summaries = new JsonArray();
				for (JsonObject l : cell) {
					double[] p = Filter.point(listingField(l));
					cp.add(p);
					lat += p[0] / cell.size();
					lng += p[1] / cell.size();
					summaries.add(summary(l));
				}
				c.addProperty("Count", cell.size());
				c.addProperty("Location", polygon(Filter.box(cp)));
				c.addProperty("Centroid", "Point (" + lng + " " + lat + ")");
				if (r.expand().contains("Listings")) c.add("Listings", summaries);
				clusters.add(c);
			}
		}
		res.add("Clusters", clusters);
		// With no listing matched, the answer carries "Boundary": null, not no Boundary at all.
		r.gson = GSON_NULLS;
		r.one(res);
	}

	private static String polygon(double[] b) {
		return "polygon('" + b[1] + " " + b[0] + "," + b[3] + " " + b[0] + "," + b[3] + " " + b[2] + "," + b[1] + " " + b[2] + "')";
	}

	private static JsonObject summary(JsonObject l) {
		JsonObject o = new JsonObject(), sf = new JsonObject(), all = l.getAsJsonObject("StandardFields");
		o.add("Id", l.get("Id"));
		o.add("ResourceUri", l.get("ResourceUri"));
		for (String k : new String[]{"CurrentPrice", "PropertyType", "Latitude", "Longitude", "ContingencyCode", "MlsStatus",
				"StandardStatus", "Photos", "UnparsedFirstLineAddress", "City", "StateOrProvince", "PostalCode", "ListingId",
				"BedsTotal", "BathsTotal", "BuildingAreaTotal"}) if (all.has(k)) sf.add(k, all.get(k));
		o.add("StandardFields", sf);
		return o;
	}

	// ------------------------------------------------------------------ web host: locations and photos

	private static void locations(Req r) throws IOException {
		String[][] fields = {{"City", "City"}, {"PostalCode", "Zip Code"}, {"SubdivisionName", "Subdivision"}, {"CountyOrParish", "County"}};
		if (r.q("cmd").endsWith("getLocationFields.json")) {
			JsonArray a = new JsonArray();
			for (int i = 0; i < fields.length; i++) {
				JsonObject f = new JsonObject();
				f.addProperty("display_id", String.valueOf(i + 1));
				f.addProperty("display_val", fields[i][1]);
				f.addProperty("idx_display_val", fields[i][1]);
				f.addProperty("table_name", "listings");
				f.addProperty("field_id", fields[i][0]);
				f.addProperty("standard_field_name", fields[i][0]);
				a.add(f);
			}
			r.json(200, a);
			return;
		}
		String q = r.q("q").toLowerCase(), only = r.q("name").isEmpty() ? r.q("f") : r.q("name");
		List<String> types = Arrays.asList(r.q("p").split(","));
		int limit = r.q("l").isEmpty() ? 10 : Integer.parseInt(r.q("l"));
		Map<String, JsonObject> found = new LinkedHashMap<>();
		for (JsonObject l : store.listings) {
			JsonObject sf = l.getAsJsonObject("StandardFields");
			if (!r.q("p").isEmpty() && !types.contains(str(sf, "PropertyType"))) continue;
			for (String[] f : fields) {
				String v = str(sf, f[0]);
				if (v.isEmpty() || !v.toLowerCase().startsWith(q) || (!only.isEmpty() && !only.equals(f[0]))) continue;
				JsonObject item = new JsonObject();
				item.addProperty("display_val", v);
				item.addProperty("field_display_val", f[1]);
				item.addProperty("name", f[0]);
				item.addProperty("value", v);
				found.putIfAbsent(f[0] + "=" + v, item);
			}
		}
		JsonObject res = new JsonObject();
		JsonArray a = new JsonArray();
		found.values().stream().limit(limit).forEach(a::add);
		res.addProperty("success", true);
		res.addProperty("message", "");
		res.addProperty("total", a.size());
		res.add("results", a);
		res.add("top_result", a.size() > 0 ? a.get(0) : JsonNull.INSTANCE);
		r.json(200, res);
	}

	/** A plain picture for a listing photo URI, its colour taken from the name. */
	private static void photo(Req r) throws IOException {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((r.g[1].hashCode() & 0xff) / 255f, 0.4f, 0.85f)));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[]{80, 160, 240}, new int[]{120, 50, 120}, 3);
		g.fillRect(100, 120, 120, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		r.send(200, "image/png", out.toByteArray());
	}
}
