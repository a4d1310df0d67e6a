package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the listings service's data: the seed file (an MLS, accounts with passwords, listings,
 * metadata, contacts, carts, searches, messages, news feed) held in memory, plus the tickets, remembered
 * devices, sessions and pseudo choices it hands out, and what the app creates, changes and deletes.
 * Keys starting with "_" in the seed are private to the server and never sent. A listing's standard field
 * written days(n) is the time n days from the server's start (the hot sheet's recent events).
 */
final class Store {
	final JsonObject seed;
	final List<JsonObject> accounts, consumers, listings, contacts, carts, searches, messages, events, shared = new ArrayList<>();
	final List<JsonObject> mails = new ArrayList<>(), recent = new ArrayList<>();

	static final class Ticket {
		final String login;
		boolean verified;
		Ticket(String login, boolean verified) { this.login = login; this.verified = verified; }
	}

	static final class Session {
		final String id, login, credential;
		final boolean consumer;
		Session(String id, String login, String credential, boolean consumer) {
			this.id = id; this.login = login; this.credential = credential; this.consumer = consumer;
		}
	}

	final Map<String, Ticket> tickets = new HashMap<>();
	final Map<String, String> passports = new HashMap<>();
	/** UAT token -> login; the boolean map says whether the device was remembered. */
	final Map<String, String> uats = new HashMap<>();
	final Map<String, Boolean> remembered = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	/** Login name -> login name of the agent it acts as. */
	final Map<String, String> pseudo = new HashMap<>();

	private static final Pattern DAYS = Pattern.compile("days\\((-?\\d+)\\)");
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong counter = new AtomicLong();

	Store(String seedPath) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
		accounts = list("Accounts");
		consumers = list("Consumers");
		listings = list("Listings");
		for (JsonObject l : listings)
			for (Map.Entry<String, JsonElement> e : l.getAsJsonObject("StandardFields").entrySet()) {
				Matcher m = DAYS.matcher(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "");
				if (m.matches()) e.setValue(new JsonPrimitive(DateTimeFormatter.ISO_INSTANT.format(
						Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(Long.parseLong(m.group(1)), ChronoUnit.DAYS))));
			}
		contacts = list("Contacts");
		carts = list("ListingCarts");
		searches = list("SavedSearches");
		messages = list("Messages");
		events = list("NewsFeedEvents");
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<>();
		if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	String token() {
		return new java.math.BigInteger(130, random).toString(32);
	}

	/** A 26-digit id like the seed's: the time then a counter. */
	String newId() {
		return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC).format(Instant.now())
				+ String.format("%012d", counter.incrementAndGet());
	}

	static String now() {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
	}

	static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l) if (o.has(key) && o.get(key).getAsString().equalsIgnoreCase(value)) return o;
		return null;
	}

	JsonObject account(String login) {
		JsonObject a = find(accounts, "LoginName", login);
		return a != null ? a : find(consumers, "LoginName", login);
	}

	/** The account a session works as: the pseudo choice of its user if one is stored. */
	JsonObject acting(Session s) {
		return account(pseudo.getOrDefault(s.login, s.login));
	}

	/** A copy without the server's private "_" keys. */
	static JsonObject out(JsonObject o) {
		JsonObject c = o.deepCopy();
		for (String k : new ArrayList<>(c.keySet())) if (k.startsWith("_")) c.remove(k);
		return c;
	}

	static JsonArray strings(Iterable<String> s) {
		JsonArray a = new JsonArray();
		for (String x : s) a.add(x);
		return a;
	}

	static List<String> strings(JsonElement e) {
		List<String> l = new ArrayList<>();
		if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
		return l;
	}
}
