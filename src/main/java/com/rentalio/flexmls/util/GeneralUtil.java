/*
 * Static helpers shared across the app for formatting prices, counts and decimals, building query
 * strings and delimited lists from objects, reading preferences and session data, and assembling
 * HTTP header and cookie strings. Several helpers reach the application singleton for its context,
 * data manager, currency or cached property types, so they need that singleton initialised before
 * the first call. Per-user preferences depend on the current user session, and the cookie helpers
 * read tokens stored in the shared preference file.
 */
package com.rentalio.flexmls.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.webkit.CookieManager;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.auth.InstallationInfo;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralUtil {
	private static final String EMAIL_PATTERN = "^.+@.+(\\.[^\\.]+)+$";
	private static final String LOG_TAG = logTagForClass(GeneralUtil.class);
	/**
	 * Matches one tag, letting quoted attribute values hold ">".
	 */
	private static final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";

	public static boolean isNonEmpty(final String string) {
		// Whitespace-only strings count as empty.
		return string != null && string.trim().length() > 0;
	}

	/**
	 * Counts entries whose value is true, not how many keys are present.
	 */
	public static int getChecked(final SparseBooleanArray filterStates) {
		int numberOfCheckedFilters = 0;
		for (int x = 0; x < filterStates.size(); x++) {
			if (filterStates.valueAt(x)) {
				numberOfCheckedFilters++;
			}
		}
		return numberOfCheckedFilters;
	}

	/**
	 * Flattens nested JSON into key=value pairs: {"a":1,"b":{"c":[1,2]}} becomes "a=1&b[c][]=1,2",
	 * in the key order the iterator yields. Values are appended via toString as they are. A
	 * failing key is logged and written as "[key]=null".
	 */
	public static String urlEncode(JSONObject jsonParams) {
		Iterator<String> iterator = jsonParams.keys();
		String params = "";
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				params += urlEncode(jsonParams.get(key), key);
			} catch (final JSONException jsonException) {
				jsonException.printStackTrace();
				FlurryUtil.logEvent(FlurryEvent.JSON_ERROR, "failed to URL encode " + key);
				params += "[" + key + "]=null&";
			}
		}
		// strip trailing '&'
		if (params.length() > 0) {
			params = params.substring(0, params.length() - 1);
		}
		return params;
	}

	/**
	 * Every branch ends its output with "&", which the public overload strips once at the end.
	 */
	private static String urlEncode(Object json, String key) throws JSONException {
		String ret = "";
		if (json instanceof JSONObject) {
			JSONObject jsonSub = (JSONObject) json;
			Iterator<String> iteratorSub = jsonSub.keys();
			while (iteratorSub.hasNext()) {
				String key2 = iteratorSub.next();
				// Nested object keys accumulate brackets, so b then c gives "b[c]".
				String newKey = key + "[" + key2 + "]";
				ret += urlEncode(jsonSub.get(key2), newKey);
			}
		} else if (json instanceof JSONArray) {
			JSONArray jsonSub = (JSONArray) json;
			String array = "";
			for (int pos = 0; pos < jsonSub.length(); pos++) {
				// Array items are joined with commas under a single "key[]=", not repeated per
				// item.
				array += jsonSub.get(pos) + ",";
			}
			// strip trailing ','
			if (array.length() > 0) {
				array = array.substring(0, array.length() - 1);
			}
			ret = key + "[]=" + array + "&";
		} else {
			ret = key + "=" + json.toString() + "&";
		}
		return ret;
	}

	public static boolean validateEmail(final String email) {
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * "<b>hi</b>" matches, but plain text, or text before the first tag or after the last, fails.
	 * Because "." excludes line terminators, text holding a newline between two tags also fails.
	 */
	public static boolean validateHtml(final String html) {
		// one tag, or an opening and a closing tag with anything in between, repeated
		Pattern pattern = Pattern.compile("(" + HTML_TAG_PATTERN + "(.*" + HTML_TAG_PATTERN + ")?)+");
		Matcher matcher = pattern.matcher(html);
		return matcher.matches();
	}

	public static String logTagForClass(final Class clazz) {
		final String name = clazz.getSimpleName();
		// Android log tags are limited to 23 characters
		return name.length() > 23 ? name.substring(0, 22) : name;
	}

	public static SharedPreferences getSharedPreferences() {
		Context context = FlexMlsApplication.getInstance().getContext();
		return context.getSharedPreferences("FlexMlsPreferences", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferencesForUser() {
		final FlexMlsApplication app = FlexMlsApplication.getInstance();

		// user-specific settings are stored under a file name that includes the user's ID
		final UserSession session = app.getDataManager().getUserSession();

		// if there is no user session, this method isn't supposed to be called
		final String userId;
		if (session == null) {
			userId = "null";  // and this is just for generating a unique file name suffix
			FlurryUtil.logEvent(FlurryEvent.ILLEGAL_STATE, "null user session.");
		} else {
			userId = session.getId();
		}

		// With no session the file name ends in ".null", so every session-less call shares that
		// one file.
		final String fileName = "FlexMlsPreferences" + "." + userId;
		return app.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Remove an equal element from the specified Collection.
	 *
	 * @param desired    The desired element.
	 * @param collection The Collection to remove the element from.
	 * @return True if the desired item was removed from the collection.
	 */
	public static <T> boolean removeEqualElement(T desired, Collection<T> collection) {
		// Returns right after the removal, so the loop never advances the iterator past a change.
		// Only the first equal element is removed, and desired must be non-null.
		for (T t : collection) {
			if (desired.equals(t)) {
				collection.remove(t);
				return true;
			}
		}
		return false;
	}

	public static String formatCount(int count) {
		// Uses the default locale's grouping, e.g. 12345 gives "12,345" in a US locale.
		final NumberFormat formatter = DecimalFormat.getInstance();
		return formatter.format(count);
	}

	public static String formatDecimal(final String decimalString) {
		String formattedString;
		try {
			// Double.parseDouble throws NullPointerException on null and NumberFormatException on
			// bad text; both yield a null result.
			final double decimalNumber = Double.parseDouble(decimalString);
			// Pattern "0" with up to 300 fraction digits prints the value in plain notation,
			// without exponent or grouping.
			final DecimalFormat formatter = new DecimalFormat("0");
			formatter.setMaximumFractionDigits(300);
			formattedString = formatter.format(decimalNumber);
		} catch (final NullPointerException npe) {
			Log.w(LOG_TAG, "invalid decimal value.");
			formattedString = null;
		} catch (final NumberFormatException nfe) {
			Log.w(LOG_TAG, "invalid decimal value.");
			formattedString = null;
		}
		if (formattedString != null && formattedString.contains(".")) {
			// peel off trailing zeroes
			String trailingPlaces;
			final int dotIndex = formattedString.indexOf('.');
			trailingPlaces = formattedString.substring(dotIndex + 1);
			boolean allZeroes = true;
			for (final char ch : trailingPlaces.toCharArray()) {
				// Any non-zero character after the dot keeps the fraction, so "3.0" becomes "3"
				// while "2.5" stays unchanged.
				if (!Character.isDigit(ch) || '0' != ch) {
					allZeroes = false;
					break;
				}
			}
			if (allZeroes) {
				formattedString = formattedString.substring(0, dotIndex);
			}
		}
		return formattedString;
	}

	public static String formatPrice(double price, boolean full) {
		final NumberFormat formatter = NumberFormat.getCurrencyInstance();
		formatter.setCurrency(FlexMlsApplication.getInstance().getDataManager().getCurrency());
		// Whole prices drop cents; other prices keep the currency's default fraction digits.
		if (price % 1 == 0) {
			formatter.setMaximumFractionDigits(0);
		}
		String formattedPriceString = formatter.format(price);
		// With full set, or for prices under 1000, the complete currency string is returned.
		if (full) {
			formattedPriceString = formatter.format(price);
		} else {
			if (price >= 1000000) {
				// Counts hundredths of a million: 1,250,000 gives 125, which is not a multiple of
				// 10, so two digits show and the result reads 1.25M; 1,500,000 gives 150 and reads
				// 1.5M; 2,000,000 gives 200 and, being whole, reads 2M.
				final long priceInHundredsOfThousands = Math.round(price / 10000);
				if (priceInHundredsOfThousands % 10 == 0) {
					if (priceInHundredsOfThousands % 100 == 0) {
						// round to the nearest million
					} else {
						// round to the nearest tenth of a million
						formatter.setMaximumFractionDigits(1);
					}
				} else {
					// show hundredths
					formatter.setMaximumFractionDigits(2);
				}
				final double roundedPrice = (double) priceInHundredsOfThousands / (double) 100;
				formattedPriceString = formatter.format(roundedPrice) + "M";
			} else if (price >= 10000) {  // ten thousand-ish
				// Counts tenths of a thousand: 12,345 gives 123 and reads 12.3k, while 12,000
				// gives 120 and reads 12k.
				final long priceInTensOfThousands = Math.round(price / 100);
				if (priceInTensOfThousands % 10 == 0) {
					// round to the nearest thousand
				} else {
					// round to the nearest tenth of a thousand
					formatter.setMaximumFractionDigits(1);
				}
				final double roundedPrice = (double) priceInTensOfThousands / (double) 10;
				formattedPriceString = formatter.format(roundedPrice) + "k";
			} else if (price >= 1000) {  // thousand-ish
				// Counts hundredths of a thousand: 1,234 gives 123 and reads 1.23k, and 1,500
				// gives 150 and reads 1.5k.
				final long priceInTensOfDollars = Math.round(price / 10);
				if (priceInTensOfDollars % 10 == 0) {
					if (priceInTensOfDollars % 100 == 0) {
						// round to the nearest thousand
					} else {
						// round to the nearest tenth of a thousand
						formatter.setMaximumFractionDigits(1);
					}
				} else {
					// show hundredths
					formatter.setMaximumFractionDigits(2);
				}
				final double roundedPrice = (double) priceInTensOfDollars / (double) 100;
				formattedPriceString = formatter.format(roundedPrice) + "k";
			}
		}
		formattedPriceString = fixPriceI18n(formattedPriceString);
		return formattedPriceString;
	}

	public static String fixPriceI18n(final String formattedPriceString) {
		// Applied to every formatPrice result, after the "M" or "k" suffix is added.
		if (formattedPriceString.contains("VEF")) {
			return formattedPriceString.replace("VEF", "Bsf");
		} else {
			return formattedPriceString;
		}
	}

	/**
	 * @param activity The activity to check.
	 * @return True if the activity is <b>not</b> viable.
	 */
	public static boolean isBadActivity(final Activity activity) {
		// The null check must come first, since the other two calls would throw on null.
		final boolean bad = (activity == null || activity.isDestroyed() || activity.isFinishing());
		if (bad) {
			FlurryUtil.logEvent(FlurryEvent.ILLEGAL_STATE, "Activity unavailable.");
		}
		return bad;
	}

	/**
	 * Get the context to use for initializing map widgets; depending on a user preference,
	 * the given context is stripped back to its Activity.
	 */
	public static Context getContextForMapInitialization(final Context context) {
		boolean stripMapContext;
		// Reads the per-user preference file, so it needs a user session like
		// getSharedPreferencesForUser.
		stripMapContext = getSharedPreferencesForUser().getBoolean("strip_map_context", false);
		if (stripMapContext) {
			// Can return null when no FragmentActivity sits in the wrapper chain.
			return GeneralUtil.getActivity(context);
		} else {
			return context;
		}
	}

	/**
	 * Utility method to get the activity off of a context... the context could be the context directly from an
	 * activity, or it could be wrapped.  For example <code>ContextThemeWrapper</code> wraps a base context, so a themed
	 * fragment could pass a uiContext that is not directly an activity.
	 *
	 * @return The activity, or null if none is found.
	 */
	public static FragmentActivity getActivity(final Context context) {
		Context uiContext = context;
		// Walks base contexts until it reaches a non-wrapper. A plain Activity that is not a
		// FragmentActivity gets unwrapped past, so the walk can end in null.
		while (uiContext instanceof ContextWrapper) {
			if (uiContext instanceof FragmentActivity) {
				return (FragmentActivity) uiContext;
			}
			uiContext = ((ContextWrapper) uiContext).getBaseContext();
		}
		return null;
	}

	public static String getResultsLabelWithCount(final Context context, final int count) {
		String label = "";
		// A null context is reported to Flurry rather than thrown, and the label stays empty.
		if (context == null) {
			final IllegalArgumentException logException = new IllegalArgumentException(
					"null context in GeneralUtil.getResultsLabelWithCount()");
			FlurryAgent.onError("illegal_argument", "illegal argument: " + logException.getMessage(), logException);
		} else {
			String results = context.getString(R.string.results);
			// Only exactly 1 takes the singular string, so 0 and 1,234 both use the plural, e.g.
			// "1,234 results".
			if (count == 1) {
				results = context.getString(R.string.result);
			}
			final NumberFormat formatter = DecimalFormat.getInstance();
			label = formatter.format(count) + context.getString(R.string.separator_space) + results;
		}
		return label;
	}

	public static String createCommaSeparatedListViaReflection(final List<?> listOfObjects, final String parameterName) {
		return createDelimitedListViaReflection(listOfObjects, parameterName, ",");
	}

	public static String createDelimitedList(final List<String> listOfStrings, final String wrapperString, final String delimiterString) {
		final StringBuilder overallBuilder = new StringBuilder();
		// Items ["a","b"] with wrapper "'" and delimiter "," give "'a','b'"; an empty list gives
		// "".
		for (final String string : listOfStrings) {
			overallBuilder.append(wrapperString);
			overallBuilder.append(string);
			overallBuilder.append(wrapperString);
			overallBuilder.append(delimiterString);
		}
		if (overallBuilder.length() > 0) {
			// strip trailing delimiter
			overallBuilder.delete(overallBuilder.lastIndexOf(delimiterString), overallBuilder.length());
		}
		return overallBuilder.toString();
	}

	public static String createDelimitedListViaReflection(final List<?> listOfObjects, final String parameterName, final String delimiterString) {
		return createDelimitedListViaReflection(listOfObjects, "", parameterName, delimiterString);
	}

	public static String createDelimitedListViaReflection(final List<?> listOfObjects, final String wrapperString, final String parameterName,
														  final String delimiterString) {
		final List<String> listOfStrings = new ArrayList<String>(listOfObjects.size());
		for (final Object object : listOfObjects) {
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones.
			final Class<?> objectClass = object.getClass();
			try {
				final Field listField = objectClass.getDeclaredField(parameterName);
				listField.setAccessible(true);
				listOfStrings.add(listField.get(object).toString());
			} catch (final Exception e) {
				// An object whose field is missing or null is logged and skipped, so the result
				// can hold fewer entries than the input.
				Log.e(LOG_TAG, "Failed to create delimited list using reflection", e);
			}
		}
		final String combinedString = createDelimitedList(listOfStrings, wrapperString, delimiterString);
		return combinedString;
	}

	public static String createDelimitedListViaReflection(final List<?> listOfObjects, final String wrapperString, final String parameterName,
														  final String replacementStringBase, final String charToReplace) {
		final List<String> listOfStrings = new ArrayList<>(listOfObjects.size());
		for (final Object object : listOfObjects) {
			final Class<?> objectClass = object.getClass();
			try {
				final Field listField = objectClass.getDeclaredField(parameterName);
				listField.setAccessible(true);
				String endTag = replacementStringBase;
				// Example: value "x|y", wrapper "'", base "E", char "|" gives "xE'|'yE". Two
				// objects "a" and "b" join to "'aE'|'bE'", since each value is wrapped and also
				// split on the char.
				String replacementString = endTag + wrapperString + charToReplace + wrapperString;
				String replacedString = listField.get(object).toString().replace(charToReplace, replacementString);
				listOfStrings.add(replacedString + replacementStringBase);
			} catch (final Exception e) {
				Log.e(LOG_TAG, "Failed to create delimited list using reflection", e);
			}
		}
		final String combinedString = createDelimitedList(listOfStrings, wrapperString, charToReplace);
		return combinedString;
	}

	public static ArrayList<String> createList(final String rawString) {
		// Splits on runs of commas and spaces: "a, b,,c" gives [a, b, c]. A leading separator
		// leaves an empty first element; trailing empties are dropped by split.
		String split = "[, ]++";
		String[] array = rawString.split(split);
		ArrayList<String> newList = new ArrayList<String>(Arrays.asList(array));
		return newList;
	}

	public static List<String> createListViaReflection(final List<?> listOfObjects, final String parameterName) {
		final List<String> listOfStrings = new ArrayList<String>(listOfObjects.size());
		for (final Object object : listOfObjects) {
			final Class<?> objectClass = object.getClass();
			try {
				final Field listField = objectClass.getDeclaredField(parameterName);
				listField.setAccessible(true);
				listOfStrings.add(listField.get(object).toString());
			} catch (final Exception e) {
				// Failures are skipped, so list positions may not line up with the input objects.
				Log.e(LOG_TAG, "Failed to create list using reflection", e);
			}
		}
		return listOfStrings;
	}

	public static String getPropertyTypesTextForDisplay(final List<PropertyType> propertyTypes) {
		final List<PropertyType> cached = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		final String separator = FlexMlsApplication.getInstance().getContext().getString(R.string.separator_comma_space);
		String texts;
		// Compares sizes only: an empty selection, or one as large as the cached list, shows the
		// "all" string.
		if (propertyTypes.size() == 0 || propertyTypes.size() == cached.size()) {
			texts = FlexMlsApplication.getInstance().getContext().getString(R.string.all);
		} else {
			texts = GeneralUtil.createDelimitedListViaReflection(propertyTypes, "name", separator);
		}
		return texts;
	}

	public static String getSelectedValuesTextFieldContent(List<ListField> selectedAccessTypes, String defaultDisplayText, String delimiter) {
		String resultText = null;
		// An empty selection shows the caller's default text instead of an empty string.
		if (selectedAccessTypes.size() == 0) {
			resultText = defaultDisplayText;
		} else {
			resultText = GeneralUtil.createDelimitedListViaReflection(selectedAccessTypes, "value", delimiter);
		}
		return resultText;
	}

	public static boolean hasConsumerPassportCookie() {
		final SharedPreferences mobilePreferences = GeneralUtil.getSharedPreferences();
		String passportCookie = mobilePreferences.getString("passport_cookie", "");
		// A stored value made only of whitespace counts as no cookie.
		passportCookie = passportCookie.trim();
		return !passportCookie.isEmpty();
	}

	public static boolean hasAgentTicketCookie() {
		final SharedPreferences mobilePreferences = GeneralUtil.getSharedPreferences();
		String ticketCookie = mobilePreferences.getString("ticket_cookie", "");
		ticketCookie = ticketCookie.trim();
		return !ticketCookie.isEmpty();
	}

	public static UserSession getUserSession() {
		final FlexMlsApplication application = FlexMlsApplication.getInstance();
		final UserSession userSession = application.getDataManager().getUserSession();
		return userSession;
	}

	/**
	 * Method will prioritize first / last name initials over provided fallback.
	 */
	public static String getInitials(String firstName, String lastName, String fallback) {
		final StringBuilder initialsStringBuilder = new StringBuilder();
		// ("Ann", null, "User") gives "A"; (null, "", "User") gives "U"; all empty gives "".
		if (firstName != null && !firstName.isEmpty()) {
			initialsStringBuilder.append(firstName.substring(0, 1));
		}
		if (lastName != null && !lastName.isEmpty()) {
			initialsStringBuilder.append(lastName.substring(0, 1));
		}
		if (initialsStringBuilder.length() == 0) {
			// fallback to better than nothing (e.g. "User" name)
			if (fallback != null && !fallback.isEmpty()) {
				initialsStringBuilder.append(fallback.substring(0, 1));
			}
		}
		return initialsStringBuilder.toString();
	}

	public static String getPropertyCodeByName(final String propertyName) {
		final List<PropertyType> cachedPropertyTypes = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		for (final PropertyType type : cachedPropertyTypes) {
			if (type.getName().equals(propertyName)) {
				return type.getCode();
			}
		}
		// An unknown name yields "" rather than null.
		return "";
	}

	public static List<PropertyType> getPropertyTypesFromCodes(String codes) {
		final List<PropertyType> cachedPropertyTypes = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		if (codes.length() > 0) {
			Iterator<PropertyType> iterator = cachedPropertyTypes.iterator();
			while (iterator.hasNext()) {
				PropertyType type = iterator.next();
				// Codes match as substrings of the codes string, not as exact list items. Empty
				// codes leaves the list unfiltered.
				if (!codes.contains(type.getCode())) {
					iterator.remove();
				}
			}
		}
		return cachedPropertyTypes;
	}

	public static String getAppVersionHeaderString() {
		// Keeps only the text before the first space, giving "android - agent - 2.5.37".
		return String.format("android - %s - %s", "agent",
				"2.5.37 (301)".split(" ")[0]);
	}

	public static String getUserAgentHeaderString() {
		final String osVersion = getTruncatedOSVersion();
		return String.format("Mozilla/5.0 (Android %s) Mobile flexmlsMobile/%s (%s)", osVersion,
				"2.5.37 (301)", getInstallationId());
	}

	private static String getTruncatedOSVersion() {
		String truncatedOSVersion = "";
		// keep only the major and minor version parts
		Pattern pattern = Pattern.compile("^([^.]*\\.[^.]*)");
		Matcher matcher = pattern.matcher(Build.VERSION.RELEASE);
		if (matcher.find()) {
			truncatedOSVersion = matcher.group(1);
		}
		return truncatedOSVersion;
	}

	public static String getInstallationId() {
		String id = InstallationInfo.id(FlexMlsApplication.getInstance().getContext());
		return id;
	}

	public static String generateCookieString() {
		SharedPreferences sharedPreferences = GeneralUtil.getSharedPreferences();
		String ticketToken = sharedPreferences.getString("ticket_cookie", "");
		String uatToken = sharedPreferences.getString("uat_cookie", "");
		String mobileToken = sharedPreferences.getString("session_id", "");
		String consumerToken = sharedPreferences.getString("passport_cookie", "");
		// The session cookie name depends on whether a passport token exists.
		String cookieString = "flex_private_oauth_sso_session_id=%s;";
		if (!consumerToken.isEmpty()) {
			cookieString = "flex_vow_oauth_sso_session_id=%s;";
		}
		// Cookies are appended in a fixed order: passport, Ticket, UAT, then session, and empty
		// tokens are omitted. Ticket "t" with session "s" gives
		// "Ticket=t;flex_private_oauth_sso_session_id=s;".
		StringBuilder cookieBuilder = new StringBuilder();
		if (!consumerToken.isEmpty()) {
			cookieBuilder.append(String.format("%s=%s;", "passport", consumerToken));
		}
		if (!ticketToken.isEmpty()) {
			cookieBuilder.append(String.format("%s=%s;", "Ticket", ticketToken));
		}
		if (!uatToken.isEmpty()) {
			cookieBuilder.append(String.format("%s=%s;", "UAT", uatToken));
		}
		if (!mobileToken.isEmpty()) {
			cookieBuilder.append(String.format(cookieString, mobileToken));
		}
		return cookieBuilder.toString();
	}

	public static void clearCookies(String[] cookieNames) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Each cookie is overwritten with an empty value on one fixed domain, not removed.
		for (String cookieName : cookieNames) {
			// set each cookie to an empty value
			cookieManager.setCookie(".listings-portal.example", String.format("%s=", cookieName));
		}
	}

}
