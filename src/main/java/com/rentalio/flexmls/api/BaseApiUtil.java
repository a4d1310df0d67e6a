/*
 * Shared helpers for the listing API: a lazily created singleton (an ApiUtil) that turns API
 * failures into re-login flows or throttled error dialogs, plus builders that assemble filter
 * strings such as equality, range, radius and location clauses. Errors enter through
 * handleRetrofitError, which picks auth recovery or a dialog from the HTTP status and the API
 * error code. Both dialog methods share lastErrorMillis, so no two dialogs appear within two
 * seconds. Filter builders return an empty string when they have nothing to add, so callers can
 * concatenate clauses freely. The sharing and count methods build requests and queue them through
 * CallExecutor with a BaseCallback.
 */
package com.rentalio.flexmls.api;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.LoginActivity;
import com.rentalio.flexmls.MainActivity;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.filter.AgentFieldControlModel;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.map.MapUtil;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public abstract class BaseApiUtil {
	private final static String LOG_TAG = GeneralUtil.logTagForClass(BaseApiUtil.class);
	/**
	 * Minimum gap between two error dialogs; a dialog requested sooner after the last one shown is
	 * dropped.
	 */
	private static final long SUPPRESS_ERROR_DIALOG_MILLIS = 2000;
	private static ApiUtil theInstance = null;
	
	protected BaseApiUtil() { }
	
	/**
	 * Lazily creates the single ApiUtil on the first call; synchronized so concurrent first calls
	 * cannot create two instances.
	 */
	public static synchronized ApiUtil getInstance() {
		if (theInstance == null) {
			theInstance = new ApiUtil();
		}
		return theInstance;
	}
	
	/**
	 * Elapsed-realtime time of the last dialog shown; 0 means none shown yet, which each dialog
	 * method turns into a time far enough back to let the first one through.
	 */
	private long lastErrorMillis = 0;
	
	public abstract void loadSession(final RetrofitCompletionCallback<UserSession> callback);
	
	/**
	 * True only when the key exists and its value is not JSON null, so a present but null field
	 * counts as absent.
	 */
	public static boolean hasValue(JsonObject jobj, String name){
		return jobj.has(name) && !jobj.get(name).isJsonNull();
	}
	
	/**
	 * Passes a single quote as the escape and a comma as the delimiter to
	 * GeneralUtil.createDelimitedList for the ids.
	 */
	public String listingIdEq(List<String> listingIds) {
		return "ListingId Eq " + GeneralUtil.createDelimitedList(listingIds, "'", ",");
	}
	
	private void printSyntheticStackTrace() {
		new RuntimeException().fillInStackTrace();
	}
	
	public void handleRetrofitError(FragmentActivity activity, ApiError e) {
		handleRetrofitError(activity, e, true);
	}
	
	/**
	 * Logs every error to analytics first, even when the activity is null and nothing else
	 * happens. Branches are tried in order: statuses 401 and 302, then status 200, then API code
	 * 1100 at any status, then the specific 400 and 503 codes, then a generic message.
	 * displayMessage only gates the dialogs; the auth branches run regardless.
	 */
	public void handleRetrofitError(FragmentActivity activity, ApiError e, boolean displayMessage) {
		FlurryUtil.logRetrofitError(e);
		printSyntheticStackTrace();
		if (activity == null) {
			FlurryUtil.logEvent(FlurryEvent.UNCAUGHT_ERROR, "null activity.");
			return;
		}
		
		final ApiError apiError = e;
		final int code = apiError.getErrorCode();
		final String message = apiError.getMessage();
		final int status = apiError.getHttpStatusCode();
		
		// A 401 with neither an agent ticket cookie nor a consumer passport cookie, while startup
		// is still waiting for a session, returns without a re-login; any other 401, and every
		// 302, goes to handleAuthError.
		if (status == 401 || status == 302) {  // Unauthorized / Redirect
			if (status == 401) {
				if (!GeneralUtil.hasAgentTicketCookie() &&
					!GeneralUtil.hasConsumerPassportCookie()) {
					Log.w(LOG_TAG, "No ticket cookie present", new Throwable());
					FlurryUtil.logEvent(FlurryEvent.MISSING_TICKET_COOKIE, String.format("No ticket cookie present for call %s", e.getUrl()));

					if (StartupHelper.getInstance().isWaitingForSession()) {
						return;
					}
				}
			}
			handleAuthError(apiError);
		}
		else if (status == 200) {
			handleAuthError(apiError);
		}
		else if (code == 1100) { // portal not enabled
			if (displayMessage) {
				showErrorDialog(activity, R.string.error_title, R.string.error_msg_portal_not_enabled);
			}
		}
		else if (status == 400 && (code == 2500 || code == 1053)) {
			if (displayMessage) {
				String title;
				String msg;
				if (code == 2500) {
					title = activity.getString(R.string.error_title_subscribe_saved_search);
					msg = activity.getString(R.string.error_msg_subscribe_saved_search);
				}
				else {
					title = activity.getString(R.string.error_title);
					msg = message;
				}
				showErrorDialog(activity, title, msg);
			}
		}
		else if (status == 503 && code == 1516) {
			if (displayMessage) {
				showErrorDialog(activity, R.string.error_title, R.string.query_timed_out);
			}
		}
		else if (displayMessage) {
			if (!Strings.isNullOrEmpty(message)) {
				showErrorDialog(activity, activity.getString(R.string.error_title), message);
			}
			else {
				showSimpleErrorDialog(activity, status, code);
			}
		}
	}
	
	/**
	 * Variant with no displayMessage flag and no auth handling: HTTP 200 produces nothing, code
	 * 1100 shows the portal message, and anything else shows the throttled status/code dialog. A
	 * null activity reaches the dialog methods, which then show nothing.
	 */
	public void handleRetrofitError2(FragmentActivity activity, ApiError e) {
		FlurryUtil.logRetrofitError(e);
		printSyntheticStackTrace();
		int httpStatus = e.getHttpStatusCode();
		int code = e.getErrorCode();
		switch (httpStatus) {
		case HttpURLConnection.HTTP_OK:
			break;

		default:
			switch (code) {
			case 1100: // portal not enabled
				showErrorDialog(activity, R.string.error_title, R.string.error_msg_portal_not_enabled);
				break;
				
			default:
				showSimpleErrorDialog(activity, httpStatus, code);
				break;
	    	}
	    	break;
		}
	}
	
	/**
	 * Throttled by the same lastErrorMillis as showErrorDialog. Example: the first call sets
	 * lastErrorMillis to now minus 4000, so 4000 > 2000 and the dialog shows; a second call 1500
	 * ms later sees 1500, not above 2000, and is dropped.
	 */
	private void showSimpleErrorDialog(FragmentActivity activity, int status, int code) {
		if (activity != null && !activity.isFinishing()) {
			long now = SystemClock.elapsedRealtime();
			if (lastErrorMillis == 0) {
				lastErrorMillis = now - (SUPPRESS_ERROR_DIALOG_MILLIS * 2);  // allow first to display
			}
			if (now - lastErrorMillis > SUPPRESS_ERROR_DIALOG_MILLIS) {
				lastErrorMillis = now;
				// Status and code are turned into strings before they are inserted into the
				// localized format.
				String msg = String.format(activity.getString(R.string.error_msg_api_request), "" + status, "" + code);
				GenericDialog.newInstance(activity.getString(R.string.error_title), msg)
					.showAllowingStateLoss(activity.getSupportFragmentManager());
			}
		}
	}

	/**
	 * Resolves both resource ids only after confirming the activity is alive, then defers to the
	 * String overload, which applies the two-second throttle.
	 */
	public void showErrorDialog(FragmentActivity activity, int titleId, int msgId) {
		if (activity == null || activity.isFinishing()) {
			FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "BaseApiUtil.showErrorDialog(FragmentActivity,int,int)");
			return;
		}
		showErrorDialog(activity, activity.getString(titleId), activity.getString(msgId));
	}
	
	public void showErrorDialog(FragmentActivity activity, String title, String msg) {
		if (activity == null || activity.isFinishing()) {
			FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "BaseApiUtil.showErrorDialog(FragmentActivity,String,String)");
			return;
		}
		
		// A suppressed dialog does not update lastErrorMillis, so the window counts from the last
		// dialog actually shown.
		long now = SystemClock.elapsedRealtime();
		if (lastErrorMillis == 0) {
			lastErrorMillis = now - (SUPPRESS_ERROR_DIALOG_MILLIS * 2);  // allow first to display
		}
		if (now - lastErrorMillis > SUPPRESS_ERROR_DIALOG_MILLIS) {
			lastErrorMillis = now;
			GenericDialog.newInstance(title, msg)
				.showAllowingStateLoss(activity.getSupportFragmentManager());
		}
	}

	/**
	 * Always logs the auth error. When no recovery is flagged, it broadcasts RELOGIN, resets
	 * startup to the session-acquiring stage and opens LoginActivity from the main activity if one
	 * is registered.
	 */
	private void handleAuthError(ApiError e) {
		FlurryUtil.logAuthenticationErrorOnExecution(e);
		if (!authRecoveryInProgress) {
	    	EventBus.getDefault().post(BusEvent.RELOGIN);
			StartupHelper.getInstance().setAuthStage(StartupHelper.AuthStage.ACQUIRE_SESSION);
			final MainActivity main = FlexMlsApplication.getInstance().getMainActivity();
			if (main != null) {
				main.startActivity(new Intent(main, LoginActivity.class));
			}
		}
	}
	
	/**
	 * Set through setAuthRecoveryInProgress; while true, auth errors are only logged, so repeated
	 * failures during recovery start no further login screens.
	 */
	private boolean authRecoveryInProgress;
	
	public void setAuthRecoveryInProgress(boolean inProgress) {
		authRecoveryInProgress = inProgress;
	}
	
	/**
	 * Uses the enum constant name as the field name and passes the array as a list with
	 * single-quote escape and comma delimiter.
	 */
	public String mlsIdEquals(String[] mlsIdArray) {
		return String.format("%s %s %s", StandardFieldName.MlsId.name(), "Eq", GeneralUtil.createDelimitedList(Arrays.asList(mlsIdArray), "'", ","));
	}
	
	/**
	 * Keeps only the first type for each property class, so the clause lists each class once.
	 * Example: types with classes A, A and B give two entries, each read back through the
	 * propertyClass member by reflection. An empty list yields an empty string.
	 */
	public static String propertyClassEquals(List<PropertyType> ptList) {
		List<PropertyType> singles = new ArrayList<PropertyType>();
		List<String> classes = new ArrayList<String>();
		for(PropertyType pt : ptList){
			if(!classes.contains(pt.getPropertyClass())){
				singles.add(pt);
				classes.add(pt.getPropertyClass());
			}
		}
		return fieldEqualsValueListViaReflection(
				StandardFieldName.PropertyClass.name(), 
				singles, 
				"'", 
				"propertyClass", 
				",");
	}
	
	/**
	 * Same first-per-value deduplication as propertyClassEquals, keyed on the standard status.
	 */
	public static String standardStatusEquals(List<ListField> fieldList) {
		List<ListField> singles = new ArrayList<ListField>();
		List<String> statuses = new ArrayList<String>();
		for(ListField sf : fieldList){
			if(!statuses.contains(sf.getStandardStatus())){
				singles.add(sf);
				statuses.add(sf.getStandardStatus());
			}
		}
		return fieldEqualsValueListViaReflection(
				StandardFieldName.StandardStatus.name(), 
				singles,
				"'",
				"standardStatus",
				",");
	}
	
	/**
	 * No deduplication here: every field's name member is listed, duplicates included.
	 */
	public static String mlsStatusEquals(List<ListField> fieldList){
		return fieldEqualsValueListViaReflection(
				StandardFieldName.MlsStatus.name(), 
				fieldList,
				"'",
				"name",
				",");
	}
	
	public static String propertyTypeEquals(List<PropertyType> ptList){
		return fieldEqualsValueListViaReflection(
				StandardFieldName.PropertyType.name(), 
				ptList,
				"'",
				"code",
				",");
	}
	
	/**
	 * Prefixes the operation only when the equality clause is non-empty, so an empty value list
	 * yields an empty string rather than a dangling operator. Example: "AND", "City" and one value
	 * give "AND City Eq " followed by the delimited value.
	 */
	public static String operationWithFieldEqualsValueList(
			String operation,
			String attribute, List<String> values,
			String escape,
			String delimiter) {
		StringBuilder sb = new StringBuilder();
		
		String evl = fieldEqualsValueList(attribute, values, escape, delimiter);
		
		if (evl.length() > 0) {
			sb.append(String.format("%s %s", operation, evl));
		}
		
		return sb.toString();
	}
	
	public static String operationWithFieldEqualsValueListViaReflection(
			String operation,
			Field standardF,
			List<?> values,
			String escape,
			String getterName,
			String delimiter) {
		
		// A null field yields an empty clause instead of a NullPointerException.
		if(standardF == null) return "";
		
		StringBuilder sb = new StringBuilder();
		
		String evl = fieldEqualsValueListViaReflection(
				standardF.getFullyQualifiedFieldName(), values, escape, getterName, delimiter);
		
		if (evl.length() > 0) {
			sb.append(String.format("%s %s", operation, evl));
		}
		
		return sb.toString();
	}

	/**
	 * Passes countLessThanValue through as the extra parameter of the six-argument
	 * fieldEqualsValueListViaReflection; standardF is dereferenced directly, so it must not be
	 * null.
	 */
	public static String operationWithFieldEqualsValueListViaReflection(
			String operation,
			Field standardF,
			List<?> values,
			String escape,
			String getterName,
			String delimiter,
			String countLessThanValue) {
		
		
		StringBuilder sb = new StringBuilder();
		
		String evl = fieldEqualsValueListViaReflection(
				standardF.getFullyQualifiedFieldName(), values, escape, getterName, delimiter, countLessThanValue);
		
		if (evl.length() > 0) {
			sb.append(String.format("%s %s", operation, evl));
		}
		
		return sb.toString();
	}
	
	/**
	 * Same as the Field overload but with a plain attribute name; memberVariableName names the
	 * member read from each value.
	 */
	public static String operationWithFieldEqualsValueListViaReflection(
			String operation,
			String attribute, List<?> values,
			String escape,
			String memberVariableName,
			String delimiter) {
		
		
		StringBuilder sb = new StringBuilder();
		
		String evl = fieldEqualsValueListViaReflection(attribute, values, escape, memberVariableName, delimiter);
		
		if (evl.length() > 0) {
			sb.append(String.format("%s %s", operation, evl));
		}
		
		return sb.toString();
	}
	
	/**
	 * Wraps the single value in a list so it takes the same path as the list variant; a
	 * one-element list always produces a clause.
	 */
	public static String operationWithFieldEqualsValue(
			String operation,
			String attribute, String value,
			String escape,
			String delimiter) {
		
		List<String> values = new LinkedList<String>();
		values.add(value);
		
		return operationWithFieldEqualsValueList(operation, attribute, values, escape, delimiter);
	}
	
	/**
	 * Returns an empty string for an empty list, which the operation wrappers rely on to leave out
	 * the operator.
	 */
	public static String fieldEqualsValueListViaReflection(String attribute, List<?> values, String escape, String memberVariableName, String delimiter) {
		
		if (values.size() > 0) {
			return attribute + " Eq " + GeneralUtil.createDelimitedListViaReflection(values, escape, memberVariableName, delimiter);
		}
		else {
			return "";
		}
	}
	
	public static String fieldEqualsValueListViaReflection(String attribute, List<?> values, String escape, String memberVariableName, String delimiter, String parameter) {
		
		if (values.size() > 0) {
			return attribute + " Eq " + GeneralUtil.createDelimitedListViaReflection(values, escape, memberVariableName, delimiter, parameter);
		}
		else {
			return "";
		}
	}

	
	
	/**
	 * Escapes a typed value for a quoted filter value: O'Neil gives O\'Neil.
	 */
	public static String escapeFilterValue(String value) {
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslash just added before each quote.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static String fieldEqualsValueList(String attribute, List<String> values, String escape, String delimiter) {
		
		if (values.size() > 0) {
			return attribute + " Eq " + GeneralUtil.createDelimitedList(values, escape, delimiter);
		}
		else {
			return "";
		}
	}
	
	/**
	 * The operator depends on which bounds are non-empty: both give Bt with start,end, only start
	 * gives Ge, only end gives Le, and neither gives an empty string. Example: "AND", 100 and an
	 * empty end give "AND <field> Ge 100".
	 */
	public String operationWithFieldRange(String operation, Field field, String startValue, String endValue) {
		String fullname = field.getFullyQualifiedFieldName();
		String filter;
		
		boolean hasStart = GeneralUtil.isNonEmpty(startValue);
		boolean hasEnd = GeneralUtil.isNonEmpty(endValue);
		 
		if (hasStart && hasEnd) {
			filter = String.format("%s %s %s %s,%s", operation, fullname, "Bt", startValue, endValue);
		}
		else if (hasStart) {
			filter = String.format("%s %s %s %s", operation, fullname, "Ge", startValue);
		}
		else if (hasEnd) {
			filter = String.format("%s %s %s %s", operation, fullname, "Le", endValue);
		}
		else {
			filter = "";
		}
			
		// trim removes the leading space left when the operation is empty.
		return filter.trim();
	}		
	
	/**
	 * Same bound selection as operationWithFieldRange, but the range and secondaryClause are
	 * wrapped together in parentheses after the operation; the secondary clause is dropped when
	 * both bounds are empty.
	 */
	public String operationWithParentheticalFieldRangeAndSecondaryClause(String operation, Field field, String startValue, String endValue, String secondaryClause) {
		String fullname = field.getFullyQualifiedFieldName();
		String filter;
		
		boolean hasStart = GeneralUtil.isNonEmpty(startValue);
		boolean hasEnd = GeneralUtil.isNonEmpty(endValue);
		 
		if (hasStart && hasEnd) {
			filter = String.format("%s (%s %s %s,%s %s)", operation, fullname, "Bt", startValue, endValue, secondaryClause);
		}
		else if (hasStart) {
			filter = String.format("%s (%s %s %s %s)", operation, fullname, "Ge", startValue, secondaryClause);
		}
		else if (hasEnd) {
			filter = String.format("%s (%s %s %s %s)", operation, fullname, "Le", endValue, secondaryClause);
		}
		else {
			filter = "";
		}
			
		return filter.trim();
	}
	
	/**
	 * Escapes the value and appends an asterisk inside the quotes; null or empty input gives an
	 * empty clause. Example: "AND" and O'Neil give "AND <field> Eq 'O\'Neil*'".
	 */
	public String operationWithFieldCharacterValue(String operation, Field field, String value) {
		String filter;
		
		if (value != null && value.length() > 0) {
			filter = String.format("%s %s %s '%s*'", operation, field.getFullyQualifiedFieldName(), "Eq", escapeFilterValue(value));
		}
		else {
			filter = "";
		}
			
		return filter;
	}
	
	/**
	 * Inserts id between single quotes as given, without passing it through escapeFilterValue.
	 */
	public static String fieldEq(String fieldName, String id){
	  return String.format("%s %s '%s'", fieldName, "Eq", id);
	}

	/**
	 * Member fields use the agent id fields; any other field uses the office id fields.
	 */
	public static String agentEq(AgentFieldControlModel currentAgentFieldControl){
	  if(currentAgentFieldControl.getField().isMemberField()) {
	    return memberEq(currentAgentFieldControl);
	  }
	  return officeEq(currentAgentFieldControl);
	}
	
	/**
	 * Each checked role adds one clause with the same id; unchecked roles are null and skipped by
	 * the Joiner, and the rest are joined with AND or OR. Example: list and buyer checked with OR
	 * give "ListAgentId Eq 'id' OR BuyerAgentId Eq 'id'"; nothing checked gives an empty string.
	 */
	private static String memberEq(AgentFieldControlModel currentAgentFieldControl) {
	    String id = currentAgentFieldControl.getIds();
	    String listAgent = currentAgentFieldControl.isListChecked() ? fieldEq(StandardFieldName.ListAgentId.name(), id) : null;
	    String coListAgent = currentAgentFieldControl.isCoListChecked() ? fieldEq(StandardFieldName.CoListAgentId.name(), id) : null;
	    String buyerAgent = currentAgentFieldControl.isBuyerChecked() ? fieldEq(StandardFieldName.BuyerAgentId.name(), id) : null;
	    String coBuyerAgent = currentAgentFieldControl.isCoBuyerChecked() ? fieldEq(StandardFieldName.CoBuyerAgentId.name(), id) : null;
	    String op = currentAgentFieldControl.isLogicAnd() ? "AND" : "OR";
        return Joiner.on(" " + op + " ").skipNulls().join(listAgent, coListAgent, buyerAgent, coBuyerAgent);
	}
	
	/**
	 * Office counterpart of memberEq, with the same role flags and joining.
	 */
	private static String officeEq(AgentFieldControlModel currentAgentFieldControl) {
	    String id = currentAgentFieldControl.getIds();
	    String listOffice = currentAgentFieldControl.isListChecked() ? fieldEq(StandardFieldName.ListOfficeId.name(), id) : null;
	    String coListOffice = currentAgentFieldControl.isCoListChecked() ? fieldEq(StandardFieldName.CoListOfficeId.name(), id) : null;
	    String buyerOffice = currentAgentFieldControl.isBuyerChecked() ? fieldEq(StandardFieldName.BuyerOfficeId.name(), id) : null;
	    String coBuyerOffice = currentAgentFieldControl.isCoBuyerChecked() ? fieldEq(StandardFieldName.CoBuyerOfficeId.name(), id) : null;
	    String op = currentAgentFieldControl.isLogicAnd() ? "AND" : "OR";
        return Joiner.on(" " + op + " ").skipNulls().join(listOffice, coListOffice, buyerOffice, coBuyerOffice);
	}
	
	/**
	 * Only LocationItemExt entries contribute. Each adds " AND (Radius Eq lat,lon,radius)" with a
	 * leading space, so the result can be appended to an existing filter. No such entries give an
	 * empty string.
	 */
	public String radiusEq(List<LocationItem> locations) {
		final String format = " %s (%s %s %s,%s,%s)";
		StringBuilder sb = new StringBuilder();
		
		for (LocationItem item : locations) {
			if (item instanceof LocationItemExt) {
				LocationItemExt ext = (LocationItemExt) item;
				sb.append(String.format(format, "AND", "Radius", "Eq", 
						String.valueOf(ext.getLatitude()), String.valueOf(ext.getLongitude()), String.valueOf(ext.getRadius())));
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Prefixes AND so the clause can follow other criteria; the shape supplies the expression.
	 */
	public String boundaryEq(LocationItemExt boundary) {
		final String format = "%s %s %s %s"; 
		
		return String.format(format, "AND", "Location", "Eq", boundary.getShape().getExpression());
	}
	
	/**
	 * No AND prefix here: the clause stands alone, with the polygon built from the map bounds by
	 * MapUtil.
	 */
	public static String boundaryEq(LatLngBounds lastGoodBoundary) {
		String format = "%s %s %s";
		
		return String.format(format, "Location", "Eq", MapUtil.getPolygon(lastGoodBoundary).getExpression()); 
	}
	
	/**
	 * Helper that formats a spark api request to generate sharable property information
	 */
	public SparkRequest<Map<String,Object>> createSharedListingRequest(List<String> listingIds){
		SparkRequest<Map<String,Object>> sr = new SparkRequest<Map<String,Object>>();
		Map<String, Object> data = new HashMap<>();
		data.put("ListingIds", listingIds);
		data.put("Mode", "Public");
        sr.setData(data);
        return sr;
	}
	
	/**
	 * Requests a shared link for the listing and shares it with its address
	 */
	public void shareListing(final Listing listing) {
	    // The request carries one id; the callback uses only the first result's shared URI, placed
	    // after the two address lines, with the first address line as the subject.
	    List<String> ids = new LinkedList<>();
	    ids.add(listing.getId());
		SparkRequest<Map<String,Object>> sr = BaseApiUtil.getInstance().createSharedListingRequest(ids);
		CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SharedListing>>(
				FlexMlsServiceFactory.instance().getEmissaryApiService().getSharedListing(sr)) {
            
            @Override
            protected void doHandleResult(SparkResponse<SharedListing> sharedLinks) {
				SharedListing firstHit = sharedLinks.getResponseData().getResults().get(0);
				String myShareMessage = String.format("%s\n%s\n%s",listing.getAddressLineOne(),listing.getAddressLineTwo(),firstHit.getSharedUri());
            	IntentHelper.shareMessage(myShareMessage, listing.getAddressLineOne(), FlexMlsApplication.getInstance().getMainActivity());
			}
		});
	}

	public void shareListings(List<String> listingIds, Context context){
	    // The subject is read from context before the call is queued, so the callback does not
	    // touch context; only the first result's URI is shared, with no address lines.
	    String shareMessageSubject = context.getString(R.string.listings);
		SparkRequest<Map<String,Object>> sr = BaseApiUtil.getInstance().createSharedListingRequest(listingIds);
		CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SharedListing>>(
				FlexMlsServiceFactory.instance().getEmissaryApiService().getSharedListing(sr)) {
            
            @Override
            protected void doHandleResult(SparkResponse<SharedListing> sharedLinks) {
				SharedListing firstHit = sharedLinks.getResponseData().getResults().get(0);
				String myShareMessage = firstHit.getSharedUri();
            	IntentHelper.shareMessage(myShareMessage, shareMessageSubject, FlexMlsApplication.getInstance().getMainActivity());
			}
		});
	}

	/**
	 * Asks only for a count through _pagination and filters with _filter. When the contact cart
	 * helper has a contact id, the contact-scoped listings endpoint is used, otherwise the general
	 * one. Either call is attached to the callback with setCall and queued through CallExecutor.
	 */
	public static void queryForListingsCount(String query, BaseCallback<SparkResponse<Listing>> callback){
      Map<String, String> params = new HashMap<>(2);
      params.put("_pagination", "count");
      params.put("_filter", query);

      String cardId = ContactCartHelperFactory.getInstance().getHelper().getContactId();

      FlexMlsService apiService = FlexMlsServiceFactory.instance().getEmissaryApiService();

      if(cardId==null){
          Call<SparkResponse<Listing>> call = apiService.getListings(params);
          CallExecutor.getInstance().executeCall(callback.setCall(call));
      }else{
          Call<SparkResponse<Listing>> call = apiService.getContactListings(cardId, params);
          CallExecutor.getInstance().executeCall(callback.setCall(call));
      }
	}
}
