/*
 * Turns a _filter string into a predicate over a record's field resolver. The constructor splits
 * the text into tokens, first putting a space into forms such as trueAND. Then or(), and() and
 * unary() walk the tokens by recursive descent, sharing pos as the cursor, so AND and AND NOT bind
 * tighter than OR. Each clause becomes a lambda, and plain fields go through test(), which gathers
 * the record's scalars with collect(). test() compares them as numbers, then as date-times, then
 * as case-insensitive text, and matches quoted values as * globs. SavedSearch clauses fetch
 * another filter through the supplied function and parse it one level deeper, failing past depth
 * 5, while Radius and Location use the haversine distance in miles and the polygon or bounding-box
 * tests. Malformed input throws BadFilter, and an empty filter matches every record.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the listings API's _filter language, as the app writes it: clauses "Field Op Value[,Value]"
 * (Eq Ne Gt Ge Lt Le Bt), AND / OR / NOT (any case, NOT also as "and not"), parentheses, quoted strings with *
 * wildcards, numbers, true/false, NULL, dates, days(n)/months(n)/years(n), custom names "Group"."Field", and the
 * pseudo-fields Radius Eq lat,lng,miles, Location Eq polygon('lon lat,...') and SavedSearch Eq 'id' (ListingCart Eq 'id' is a field of the listings it resolves).
 * A record is read through a resolver that maps a field name to its JSON value.
 */
final class Filter {
	static final class BadFilter extends RuntimeException {
		BadFilter(String m) { super(m); }
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
	private final List<String> tokens = new ArrayList<>();
	private int pos;
	private final Function<String, String> savedSearchFilter;
	private final int depth;

	private Filter(String text, Function<String, String> savedSearchFilter, int depth) {
		this.savedSearchFilter = savedSearchFilter;
		this.depth = depth;
		tokenize(text.replaceAll("(?i)\\b(true|false)(AND|OR|NOT)\\b", "$1 $2"));
	}

	/** Parses a filter; an empty or blank one matches everything. */
	static Predicate<Function<String, JsonElement>> parse(String text, Function<String, String> savedSearchFilter) {
		return parse(text, savedSearchFilter, 0);
	}

	private static Predicate<Function<String, JsonElement>> parse(String text, Function<String, String> ss, int depth) {
		if (depth > 5) throw new BadFilter("Saved searches nest too deep");
		Filter f = new Filter(text == null ? "" : text, ss, depth);
		while (f.is("AND") || f.is("OR")) f.pos++;
		if (f.pos >= f.tokens.size()) return r -> true;
		Predicate<Function<String, JsonElement>> p = f.or();
		if (f.pos < f.tokens.size()) throw new BadFilter("Unexpected '" + f.tokens.get(f.pos) + "' in filter");
		return p;
	}

	private void tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) { i++; continue; }
			if (c == '(' || c == ')' || c == ',') { tokens.add(String.valueOf(c)); i++; continue; }
			if (c == '\'' || c == '"') {
				StringBuilder b = new StringBuilder().append(c);
				int j = i + 1;
				for (; j < s.length() && s.charAt(j) != c; j++) {
					if (s.charAt(j) == '\\' && j + 1 < s.length()) j++;
					b.append(s.charAt(j));
				}
				if (j >= s.length()) throw new BadFilter("Unterminated quote in filter");
				i = j + 1;
				if (c == '"' && s.startsWith(".\"", i)) { // "Group"."Field"
					int k = s.indexOf('"', i + 2);
					if (k < 0) throw new BadFilter("Unterminated quote in filter");
					b.append('.').append(s, i + 2, k);
					i = k + 1;
				}
				tokens.add(b.toString());
				continue;
			}
			int j = i;
			while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "(),'\"".indexOf(s.charAt(j)) < 0) j++;
			tokens.add(s.substring(i, j));
			i = j;
		}
	}

	private boolean is(String word) {
		return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
	}

	private String next() {
		if (pos >= tokens.size()) throw new BadFilter("Filter ends too early");
		return tokens.get(pos++);
	}

	private void expect(String t) {
		if (!next().equals(t)) throw new BadFilter("Expected '" + t + "' in filter");
	}

	private Predicate<Function<String, JsonElement>> or() {
		Predicate<Function<String, JsonElement>> p = and();
		while (is("OR")) { pos++; p = p.or(and()); }
		return p;
	}

	private Predicate<Function<String, JsonElement>> and() {
		Predicate<Function<String, JsonElement>> p = unary();
		while (is("AND") || is("NOT")) {
			boolean not = is("NOT");
			pos++;
			if (is("NOT")) { pos++; not = !not; }
			Predicate<Function<String, JsonElement>> q = unary();
			p = p.and(not ? q.negate() : q);
		}
		return p;
	}

	private Predicate<Function<String, JsonElement>> unary() {
		if (is("NOT")) { pos++; return unary().negate(); }
		if (is("(")) {
			pos++;
			Predicate<Function<String, JsonElement>> p = or();
			expect(")");
			return p;
		}
		return clause();
	}

	private Predicate<Function<String, JsonElement>> clause() {
		String field = next();
		if (field.startsWith("\"")) field = field.substring(1);
		String op = next();
		if (!op.matches("(?i)Eq|Ne|Gt|Ge|Lt|Le|Bt")) throw new BadFilter("Unknown operator '" + op + "'");
		op = op.substring(0, 1).toUpperCase() + op.substring(1).toLowerCase();
		List<String> values = new ArrayList<>();
		values.add(value());
		while (is(",")) { pos++; values.add(value()); }
		if (field.equalsIgnoreCase("SavedSearch")) {
			String id = values.get(0).replaceFirst("^'", ""), f = savedSearchFilter.apply(id);
			if (f == null) throw new BadFilter("Saved search not found: " + id);
			Predicate<Function<String, JsonElement>> p = parse(f, savedSearchFilter, depth + 1);
			return op.equals("Ne") ? p.negate() : p;
		}
		if (field.equalsIgnoreCase("Radius")) {
			if (values.size() != 3) throw new BadFilter("Radius needs lat,lng,miles");
			double lat = num(values.get(0)), lng = num(values.get(1)), miles = num(values.get(2));
			return r -> {
				double[] p = point(r);
				return p != null && miles(p[0], p[1], lat, lng) <= miles;
			};
		}
		if (field.equalsIgnoreCase("Location")) {
			List<double[]> shape = shape(values.get(0));
			boolean poly = values.get(0).toLowerCase().startsWith("polygon");
			return r -> {
				double[] p = point(r);
				return p != null && (poly ? inside(shape, p) : inBox(shape, p));
			};
		}
		String f = field, o = op;
		// A wildcard on Name matches the whole name or any word of it: 'brooks*' matches "Casey Brooks".
		if (f.equalsIgnoreCase("Name") && values.toString().contains("*")) return r -> test(words(r.apply(f)), o, values);
		return r -> test(r.apply(f), o, values);
	}

	/** A name and each of its words. */
	private static JsonElement words(JsonElement name) {
		if (name == null || !name.isJsonPrimitive()) return name;
		JsonArray all = new JsonArray();
		all.add(name);
		for (String w : name.getAsString().split("\\s+")) all.add(w);
		return all;
	}

	/** A value as text: quoted strings keep a leading quote mark, relative dates become yyyy-MM-dd. */
	private String value() {
		String t = next();
		if (is("(") && t.matches("(?i)days|months|years|polygon|linestring|point|rectangle")) {
			pos++;
			String arg = next();
			expect(")");
			if (t.matches("(?i)days|months|years")) {
				long n = (long) num(arg);
				LocalDate d = LocalDate.now();
				d = t.equalsIgnoreCase("days") ? d.plusDays(n) : t.equalsIgnoreCase("months") ? d.plusMonths(n) : d.plusYears(n);
				return d.toString();
			}
			return t.toLowerCase() + "(" + arg.substring(1) + ")";
		}
		return t;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.startsWith("'") ? s.substring(1) : s);
		} catch (NumberFormatException e) {
			throw new BadFilter("Not a number: " + s);
		}
	}

	/** Points of polygon(lon lat,lon lat,...): each point is "longitude latitude", as in the centroids sent. */
	static List<double[]> shape(String expr) {
		Matcher m = Pattern.compile("\\((.*)\\)").matcher(expr);
		if (!m.find()) throw new BadFilter("Bad shape " + expr);
		List<double[]> pts = new ArrayList<>();
		for (String p : m.group(1).replace("'", "").split(",")) {
			String[] xy = p.trim().split("\\s+");
			if (xy.length != 2) throw new BadFilter("Bad point '" + p + "'");
			pts.add(new double[]{num(xy[1]), num(xy[0])});
		}
		return pts;
	}

	static double[] point(Function<String, JsonElement> r) {
		try {
			return new double[]{r.apply("Latitude").getAsDouble(), r.apply("Longitude").getAsDouble()};
		} catch (RuntimeException e) {
			return null;
		}
	}

	static boolean inside(List<double[]> poly, double[] p) {
		boolean in = false;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			double[] a = poly.get(i), b = poly.get(j);
			// A point on an edge (as a listing on its own bounds' corner) is inside.
			if (Math.abs((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0])) < 1e-12 && Math.min(a[0], b[0]) <= p[0]
					&& p[0] <= Math.max(a[0], b[0]) && Math.min(a[1], b[1]) <= p[1] && p[1] <= Math.max(a[1], b[1])) return true;
			if ((a[0] > p[0]) != (b[0] > p[0]) && p[1] < (b[1] - a[1]) * (p[0] - a[0]) / (b[0] - a[0]) + a[1]) in = !in;
		}
		return in;
	}

	static boolean inBox(List<double[]> pts, double[] p) {
		double[] b = box(pts);
		return p[0] >= b[0] && p[0] <= b[2] && p[1] >= b[1] && p[1] <= b[3];
	}

	/** {minLat, minLng, maxLat, maxLng}. */
	static double[] box(List<double[]> pts) {
		double[] b = {90, 180, -90, -180};
		for (double[] p : pts) {
			b[0] = Math.min(b[0], p[0]); b[1] = Math.min(b[1], p[1]);
			b[2] = Math.max(b[2], p[0]); b[3] = Math.max(b[3], p[1]);
		}
		return b;
	}

	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean test(JsonElement actual, String op, List<String> values) {
		List<String> have = new ArrayList<>();
		collect(actual, have);
		if (op.equals("Bt")) {
			if (values.size() != 2) throw new BadFilter("Bt needs two values");
			for (String h : have) if (compare(h, values.get(0)) >= 0 && compare(h, values.get(1)) <= 0) return true;
			return false;
		}
		boolean any = false;
		for (String v : values) {
			if (v.equalsIgnoreCase("NULL")) { any |= have.isEmpty(); continue; }
			for (String h : have) {
				switch (op) {
					case "Eq": case "Ne": any |= equal(h, v); break;
					case "Gt": any |= compare(h, v) > 0; break;
					case "Ge": any |= compare(h, v) >= 0; break;
					case "Lt": any |= compare(h, v) < 0; break;
					default: any |= compare(h, v) <= 0;
				}
			}
		}
		return op.equals("Ne") ? !any : any;
	}

	/** Scalars of a value; arrays give every element, open houses their date (MM/dd/yyyy read as yyyy-MM-dd). */
	private static void collect(JsonElement e, List<String> out) {
		if (e == null || e.isJsonNull()) return;
		if (e.isJsonArray()) {
			for (JsonElement x : (JsonArray) e) collect(x, out);
		} else if (e.isJsonObject()) {
			collect(((JsonObject) e).get("Date"), out);
		} else {
			String s = e.getAsString();
			if (s.matches("\\d\\d/\\d\\d/\\d{4}")) s = LocalDate.parse(s, DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
			if (!s.isEmpty()) out.add(s);
		}
	}

	private static boolean equal(String have, String v) {
		if (v.matches("(?i)true|false") && have.matches("(?i)yes|no")) have = have.equalsIgnoreCase("yes") ? "true" : "false"; // custom booleans are stored Yes/No
		if (v.startsWith("'")) {
			String glob = v.substring(1).toLowerCase();
			StringBuilder re = new StringBuilder();
			for (String part : glob.split("\\*", -1)) re.append(Pattern.quote(part)).append(".*");
			return have.toLowerCase().matches(re.substring(0, re.length() - 2));
		}
		return compare(have, v) == 0;
	}

	private static int compare(String have, String v) {
		String w = v.startsWith("'") ? v.substring(1) : v;
		try {
			return Double.compare(Double.parseDouble(have), Double.parseDouble(w));
		} catch (NumberFormatException e) {
			if (w.matches("\\d{4}-\\d\\d-\\d\\d") && have.length() > 10) have = have.substring(0, 10);
			try { // date-times with offsets ("Z", "-0700", "-07:00") compare as instants
				return OffsetDateTime.parse(have, TIME).toInstant().compareTo(OffsetDateTime.parse(w, TIME).toInstant());
			} catch (DateTimeParseException e2) {
				return have.compareToIgnoreCase(w);
			}
		}
	}
}
