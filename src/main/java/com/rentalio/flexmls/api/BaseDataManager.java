/*
 * Keeps login-time data and user preferences in three places: a SQLite database through DbHelper
 * (property types and field metadata), the private "FlexMlsPreferences" SharedPreferences (JSON
 * for system info, search templates, field order, MLS status and the session), and in-memory
 * fields that are parsed lazily from those stores on first read. Most setters update the in-memory
 * copy and then commit to preferences synchronously. Getters fill a null field from preferences or
 * the database. Field-group lookups need field-order JSON to be stored first, because
 * initFieldOrderData throws without it. Search templates and C3PI apps are fetched through
 * CallExecutor with a progress dialog around each call, and the results are cached until
 * setSearchTemplatesJson or clearRefetchableData empties the caches.
 */
package com.rentalio.flexmls.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.filter.FilterTranslatorFactory;
import com.rentalio.flexmls.results.BaseResultsFragment;
import com.rentalio.flexmls.results.StandardSort;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores and retrieves dynamic data (downloaded when logging in) or user preferences.
 */
@SuppressWarnings("PMD.AvoidUsingShortType")
public abstract class BaseDataManager {

    /**
     * Session preference keys. setUserSession always writes both in one commit: the type as a
     * UserSession.TYPE name, and the matching JSON.
     */
    private static final String SESSION_TYPE = "session_type";
		private static final String SESSION_JSON = "session_json";

    /**
     * One tag for every display and hide of the template progress dialog, so
     * fetchDefaultSearchTemplateFallback can hide a dialog that fetchSearchTemplate opened.
     */
    private static final String SEARCH_TEMPLATE_PROGRESS_TAG = "fetch_search_template_progress_dialog";

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseDataManager.class);

    /**
     * Base URLs picked by getFlexMlsAppsServiceBaseUrl: the first for production, the alpha one
     * otherwise.
     */
    private static final String APPS_SERVICE = "https://apps.mls-service.example/";
    private static final String APPS_SERVICE_ALPHA = "http://apps.alpha.mls-service.example/";
    /**
     * Preference keys. Each holds the JSON string or value written by its matching setter and is
     * read back by a lazy getter.
     */
    private static final String SYSTEM_INFO = "system_info";
		private static final String SYSTEM_SEARCH_INFO = "system_search_info";

		private static final String TEMPLATES_JSON = "templates_json";
		private static final String DEFAULT_TEMPLATE_ID = "default_template_id";

    private static final String HYBRID_PREFERENCE = "hybrid_preference";
		private static final String FIELD_ORDER_SPARK_RESPONSE = "field_order_spark_response";
		private static final String MLS_STATUS_JSON = "mls_status_json";

    //This is lazily created object of standard field names that are excluded from quick search
    private List<StandardFieldName> quickSearchTemplateExcludedFieldNames;

    //This is lazily created object of standard field names that are excluded from more filters
    private List<StandardFieldName> addFilterExcludedFieldNames;

    //This is lazily created object of standard field names that do not have custom fields,
    // and should be excluded from fullListingDetails page.
    private List<StandardFieldName> fullListingExcludedFieldNames;

    /**
     * String-name twin of fullListingExcludedFieldNames, holding the same thirteen names in the
     * same order and built lazily on first call.
     */
    private List<String> fullListingExcludedFieldNamesAsStrings;

    /**
     * Price and tax fields, built lazily. The getter returns this Arrays.asList list directly, so
     * it is fixed-size but not read-only.
     */
    private List<StandardFieldName> currencyFormattedFieldNames;

    /**
     * Cache for the {@link Field} objects queried from db.
     */
    private final Map<String, Field> fields;

    /**
     * Map to store AccountInfo to corresponding account id
     */
    private final Map<String, AccountInfo> idToAccountInfo;

    /**
     * Set in the constructor and nulled by onAppTerminate. Only the constructor reads it, to build
     * the helper and open preferences.
     */
    private Context context;
    private DbHelper helper;
    protected final SharedPreferences sharedPreferences;
    protected UserSession userSession;
    protected final Gson gson;

    /**
     * getSelectedMlsIds reads only this field, never preferences, so until setSystemSearchInfo or
     * getSystemSearchInfo has filled it, the selection falls back to the default MLS.
     */
    private SystemSearchInfo systemSearchInfo;
    private SystemInfo systemInfo;
    /**
     * Raw field-order JSON. initFieldOrderData re-reads preferences rather than this field, so
     * this copy only mirrors what was last set.
     */
    private String fieldOrderSparkResponseJson;
    private List<SearchTemplate> searchTemplates;
    /**
     * Held in memory only and never written to preferences, so it starts as null after a new
     * process.
     */
    private BaseResultsFragment.State resultsState;
    /**
     * Fully expanded templates by id, filled by both fetch paths. Emptied by
     * setSearchTemplatesJson and clearRefetchableData.
     */
    private Map<String, SearchTemplate> searchTemplateIdToObject;
    /**
     * Null means not fetched yet. After a failed call this holds an empty list, so fetchC3piApps
     * does not retry until clearRefetchableData resets it.
     */
    private List<C3piApp> c3piApps;

    //Stuff for field order service
    private Map<String, String> customFieldToStandardField;
    /**
     * Reverse of customFieldToStandardField, built once inside getCustomFieldOrStandardField. It
     * is not rebuilt when the forward map is later replaced.
     */
    private Map<String, List<String>> standardFieldToCustomField;
    /**
     * A LinkedHashMap, so property types keep the order in which the field-order JSON lists them,
     * and name scans over groups follow that order.
     */
    private Map<String, List<FOSFieldGroup>> propertyTypeToFieldGroups;
    /**
     * Parsed MLS status field. setMlsStatusJson nulls it so the next status getter parses the new
     * JSON.
     */
    private Field mlsStatusField;

    /**
     * getSortOrder and getSortName both test sortOrder as the "loaded" flag, so sortName is only
     * meaningful after loadSort or setSort has run.
     */
    private String sortOrder;
    private String sortName;
private AccountMeta accountMeta;

  public AccountMeta getAccountMeta() {
    return accountMeta;
  }

  public void setAccountMeta(AccountMeta accountMeta) {
    this.accountMeta = accountMeta;
  }

  /**
   * Opens the preferences file and builds the database helper once. Subclasses pass the context,
   * which the rest of this class reads only here.
   */
  protected BaseDataManager(Context context) {
        this.context = context;
        helper = new DbHelper(this.context);
        sharedPreferences = this.context.getSharedPreferences("FlexMlsPreferences", Context.MODE_PRIVATE);
        searchTemplateIdToObject = new HashMap<>();
        gson = new Gson();
        fields = new HashMap<>();
        idToAccountInfo = new HashMap<>();
    }

    /**
     * Built once as a fixed-size list and wrapped read-only on every call, so callers can neither
     * grow nor change it.
     */
    public List<StandardFieldName> getAddFilterExcludedFieldNames() {
        if (addFilterExcludedFieldNames == null) {
            addFilterExcludedFieldNames = Arrays.asList(StandardFieldName.MlsId, StandardFieldName.MlsStatus,
                    StandardFieldName.PropertyType, StandardFieldName.PropertyClass,
                    StandardFieldName.CancelDate, StandardFieldName.CloseDate, StandardFieldName.ExpirationDate,
                    StandardFieldName.WithdrawDate, StandardFieldName.PendingDate, StandardFieldName.HoldDate,
                    StandardFieldName.PurchaseContractDate);
        }

        return Collections.unmodifiableList(addFilterExcludedFieldNames);
    }

    /**
     * Closes the database helper and drops the context. Methods that use helper() afterwards would
     * be running against a closed helper.
     */
    public void onAppTerminate() {
        helper.close();
        context = null;
    }

    /**
     * Memory is updated before the commit, so it holds the new value even if the returned commit
     * result is false.
     */
    public boolean setSystemSearchInfo(SystemSearchInfo info) {
      systemSearchInfo = info;
      return sharedPreferences.edit().putString(SYSTEM_SEARCH_INFO, gson.toJson(info)).commit();
    }

  /**
   * Stays null when nothing is stored, because the empty default string skips parsing.
   */
  public SystemSearchInfo getSystemSearchInfo() {
      if (systemSearchInfo == null) {
      String value = sharedPreferences.getString(SYSTEM_SEARCH_INFO, "");
      if (value.length() > 0) {
        systemSearchInfo = gson.fromJson(value, SystemSearchInfo.class);
      }
    }
    return systemSearchInfo;
    }

    /**
     * Single accessor through which every database method reaches the helper.
     */
    private DbHelper helper() {
        return helper;
    }

    /**
     * Insert {@link PropertyType}s in db.
     *
     * @param propertyTypes {@link PropertyType} list
     * @param mlsId
     */
    public void setPropertyTypes(final List<PropertyType> propertyTypes, final String mlsId) {
        // A null list leaves the table alone. An empty list still clears it, because the delete
        // below runs before the loop.
        if (propertyTypes == null) {
            return;
        }

        SQLiteDatabase db = helper().getWritableDatabase();
        // Deletes rows for every MLS, not just for mlsId, in its own transaction before this
        // insert transaction begins.
        deleteTable("property_type");

        db.beginTransaction();
        for (PropertyType propertyType : propertyTypes) {

            ContentValues values = new ContentValues();
            //set the databaseId field
            propertyType.setMlsDatabaseId(mlsId);
            // Each object is stamped with mlsId before its values are read, so the stored mls_id
            // is always the argument.
            values.put("name", propertyType.getName());
            values.put("code", propertyType.getCode());
            values.put("property_class", propertyType.getPropertyClass());
            // The boolean goes into SQLite as an integer. getPropertyTypes turns any non-zero
            // value back into true.
            values.put("rental_calendar", propertyType.isRentalCalendar());
            values.put("mls_id", propertyType.getMlsDatabaseId());

            db.insert("property_type", null, values);
            // When another thread is waiting, this may commit the rows inserted so far and start a
            // new transaction, so a long list does not block other database users.
            db.yieldIfContendedSafely();
        }

        // Without this mark, endTransaction rolls back every insert in the batch.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Get a {@link List} of {@link PropertyType}s.
     *
     * @return the PropertyType list
     */
    public List<PropertyType> getPropertyTypes() {
        // Limits the result to the default MLS from getSystemInfo, then lets the property
        // translator normalize the rows read from the database.
        final String defaultMlsId = getDefaultMlsId();
        return FilterTranslatorFactory.getPropertyTranslator().normalizePropertyTypes(
                getPropertyTypes(defaultMlsId));
    }

    /**
     * Get a {@link List} of {@link PropertyType}s.
     *
     * @return the PropertyType list
     */
    private List<PropertyType> getPropertyTypes(final String mlsId) {
        SQLiteDatabase db = helper().getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("property_type");
        String[] selectionArgs = {mlsId};
        // Filters on mls_id with a bound argument. There is no ORDER BY, so row order is whatever
        // SQLite returns.
        Cursor c = qb.query(db, DbHelper.ALL_COLUMNS_PROPERTY_TYPE,
                "mls_id=?", selectionArgs, null /* groupBy */, null /* having */,
                null /* orderBy */);

        List<PropertyType> values = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                PropertyType propertyType = new PropertyType();
                propertyType.setName(c.getString(c.getColumnIndex("name")));
                propertyType.setCode(c.getString(c.getColumnIndex("code")));
                propertyType.setPropertyClass(c.getString(c.getColumnIndex("property_class")));
                // A stored 0 becomes false and any other integer becomes true.
                propertyType.setRentalCalendar(c.getInt(c.getColumnIndex("rental_calendar")) != 0);
                propertyType.setMlsDatabaseId(c.getString(c.getColumnIndex("mls_id")));
                values.add(propertyType);
            }
            c.close();
        }

        return values;
    }

    /**
     * The first call parses the field-order JSON, which throws when none is stored. A known type
     * returns a read-only view, while an unknown type logs a warning and returns a new empty list.
     */
    public List<FOSFieldGroup> getFieldGroupsForPropertyType(String propertyType) {
        if (propertyTypeToFieldGroups == null) {
            initFieldOrderData();
        }
        if (!propertyTypeToFieldGroups.containsKey(propertyType)) {
            Log.w(LOG_TAG, String.format("Unable to find field group for property type %s", propertyType));
            return new ArrayList<>(0);
        }

        return Collections.unmodifiableList(propertyTypeToFieldGroups.get(propertyType));
    }

    /**
     * Scans all property types in map order and returns the first group with an equal name. The
     * same group name under several types therefore resolves to the first type's group, and no
     * match gives null.
     */
    public FOSFieldGroup getFieldGroup(String name) {
        initFieldOrderData();
        for (List<FOSFieldGroup> fieldGroupList : propertyTypeToFieldGroups.values()) {
            for (FOSFieldGroup group : fieldGroupList) {
                if (group.getName().equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Maps custom field names to standard field names
     *
     * @param customField Custom field name
     * @return Standard field name, or null if custom field has no standard field counterpart
     */
    public String getStandardFieldForCustomField(String customField) {
        // Keys are qualified names built by FullFieldName.generateFullyQualifiedName. Custom
        // fields with no standard counterpart give null.
        initFieldOrderData();
        return customFieldToStandardField.get(customField);
    }

    /**
     * Resolves a standard field to the custom field that replaces it for one property type,
     * falling back to the standard field itself.
     */
    public Field getCustomFieldOrStandardField(final StandardFieldName standardFieldName, final String propertyType) {
        initFieldOrderData();

        // Inverts the custom-to-standard map on the first call. For example, custom keys x and y
        // that both map to ListPrice become ListPrice → [x, y], in HashMap iteration order.
        if (standardFieldToCustomField == null) {
            standardFieldToCustomField = new HashMap<>();
            for (Map.Entry<String, String> entry : customFieldToStandardField.entrySet()) {
                List<String> customFields;
                if (standardFieldToCustomField.containsKey(entry.getValue())) {
                    customFields = standardFieldToCustomField.get(entry.getValue());
                } else {
                    customFields = new ArrayList<>();
                }
                customFields.add(entry.getKey());
                standardFieldToCustomField.put(entry.getValue(), customFields);
            }
        }

        //get the custom fields and check visibility
        if (standardFieldToCustomField.containsKey(standardFieldName.name())) {
            for (String customField : standardFieldToCustomField.get(standardFieldName.name())) {
                Field field = getField(customField);
                String[] visiblePropertyTypes = field.getMlsVisiblePropertyTypes();
                if (visiblePropertyTypes != null && Arrays.asList(visiblePropertyTypes).contains(propertyType)) {
                    return field;
                }
            }
        }

        //if all else fails, just return the standard field
        return getField(standardFieldName.name());
    }

    /**
     * Needs system info to have been stored, since getSystemInfo returns null when the preference
     * is empty.
     */
    public String getDefaultMlsId() {
        return getSystemInfo().getMlsId();
    }

    public String[] getSelectedMlsIds() {
      if (systemSearchInfo == null) {
        return new String[] { getDefaultMlsId() };
      }
      
      // An empty stored selection is treated like no selection at all.
      if (systemSearchInfo.getDefaultMlsId().length == 0) {
        return new String[] { getDefaultMlsId() };
      }
      
      return systemSearchInfo.getDefaultMlsId();
    }
    
    public String getSelectedMlsIdsAsDelimitedList() {
      // Joins the selected ids through GeneralUtil.createDelimitedList with a comma separator.
      return GeneralUtil.createDelimitedList(Arrays.asList(getSelectedMlsIds()), "", ",");
    }
    
    public boolean isMultiMls() {
      String[] mlses = getSelectedMlsIds();
      // True only with two or more ids. Both fallbacks return one id, so they give false.
      return mlses.length > 1;
    }
    
    /**
     * Parses the stored MLS status JSON on first use. Unlike getPropertyStatuses, the list is not
     * normalized.
     */
    public List<ListField> getMyPropertyStatuses() {
        if (mlsStatusField == null) {
            mlsStatusField = readMlsStatus();
        }
        return  mlsStatusField.getFieldList();
    }

    public List<ListField> getPropertyStatuses() {
        // Copies into a new LinkedList so the status translator works on its own list, not on the
        // cached field's.
        List<ListField> values = new LinkedList<>();

        if (mlsStatusField == null) {
            mlsStatusField = readMlsStatus();
        }

        values.addAll(mlsStatusField.getFieldList());
        return FilterTranslatorFactory.getStatusTranslator().normalizePropertyStatuses(values);
    }

    /**
     * Clears all entries from the given table in DB.
     *
     * @param tableName
     */
    public void deleteTable(String tableName) {
        // The delete runs in its own transaction, committed before return.
        SQLiteDatabase db = helper().getWritableDatabase();

        db.beginTransaction();
        db.delete(tableName, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Mutates each Field in place, filling defaults and stamping the MLS, name and group, and then
     * inserts it. Rows are only appended, and nothing here removes earlier rows with the same
     * name.
     */
    public void addFieldMap(final String groupName, final Map<String, Field> fieldNameToFieldDataMap,
                       final String mlsId) {
        final SQLiteDatabase db = helper().getReadableDatabase();

        db.beginTransaction();
        for (String fieldName : fieldNameToFieldDataMap.keySet()) {
            Field fieldData = fieldNameToFieldDataMap.get(fieldName);
            fieldData.setNullValuesToDefault();
            fieldData.setMlsId(mlsId);
            fieldData.setFieldName(fieldName);
            fieldData.setFieldGroupName(groupName);
            db.insert("field", null, fieldData.getContentValues());
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void addFieldGroupMap(final Map<String, CustomFieldGroup> fieldGroupMap,
                                 final String mlsId) {
        // Each group is written in a separate transaction via addFieldMap, so a failure partway
        // leaves the earlier groups stored.
        for (String groupName : fieldGroupMap.keySet()) {
            // add json for the current Mls Id
            addFieldMap(groupName, fieldGroupMap.get(groupName).getFieldNameToFieldMap(), mlsId);
        }
    }

    /**
     * Get the {@link Field} object for the given field name
     *
     * @param fullyQualifiedFieldName
     * @return {@link Field}
     */
    public Field getField(final String fullyQualifiedFieldName) {
        // Cache first, then the database. A miss is cached as well.
        Field field;

        if (fullyQualifiedFieldName != null && fullyQualifiedFieldName.length() > 0) {
            field = fields.get(fullyQualifiedFieldName);
            // readField never returns null, so any non-empty name caches a Field, even an empty
            // one for a missing row. Later calls for that name skip the database.
            if (field == null) {
                field = readField(fullyQualifiedFieldName);
                fields.put(fullyQualifiedFieldName, field);
            }
        } else {
            Log.e(LOG_TAG, "Field name cannot be null or empty");
            field = null;
        }

        // Reached only for a null or empty name, since readField always returns an object. Logs a
        // data anomaly naming the default MLS.
        if (field == null) {
            String defaultMlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId();
            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("empty %s field in %s MLS.", fullyQualifiedFieldName, defaultMlsId));
        }

        return field;
    }

    /**
     * Get the {@link Field} object for the given field name
     *
     * @param fullyQualifiedFieldName
     * @return {@link Field}
     */
    public Field readField(final String fullyQualifiedFieldName) {
        SystemClock.elapsedRealtime();
        SQLiteDatabase db = helper().getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("field");
        // Splits the qualified name into field and group. A name without a group matches only rows
        // whose field_group_name is empty.
        FullFieldName fullFieldNameObj = FullFieldName.createFromFullyQualifiedFieldName(fullyQualifiedFieldName);
        String[] selectionArgs;
        if(fullFieldNameObj.hasGroupName()){
            selectionArgs = new String[]{fullFieldNameObj.getFieldName(), fullFieldNameObj.getGroupName()};
        }else{
            selectionArgs = new String[]{fullFieldNameObj.getFieldName(), ""};
        }
        Cursor c = qb.query(db, DbHelper.ALL_COLUMNS_FIELD,
                String.format("%s=? and %s=?", "field_name", "field_group_name"), selectionArgs, null /* groupBy */, null /* having */,
                null /* orderBy */);

        // A missing row yields a default Field rather than null, so callers cannot detect absence
        // with a null check.
        Field field = new Field();
        if (c.getCount() == 0) {
            Log.e(LOG_TAG, String.format("Field name not found in db: %s", fullyQualifiedFieldName));
        } else {
            // When several rows match, only the first is used.
            c.moveToFirst();
            field.initFromCursor(c);
        }
        c.close();

        return field;
    }
    /**
     * Get the {@link Field} object for the given field name
     *
     * @param customFieldName
     * @return {@link Field}
     */
    public Field findCustomField(final String customFieldName) {
        // Matches on field_name alone and ignores the group, so a name present in several groups
        // returns the first row found.
        SystemClock.elapsedRealtime();
        SQLiteDatabase db = helper().getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("field");
        Cursor c = qb.query(db, DbHelper.ALL_COLUMNS_FIELD,
                String.format("%s=?", "field_name"), new String[]{customFieldName}, null /* groupBy */, null /* having */,
                null /* orderBy */);

        Field field = new Field();
        if (c.getCount() == 0) {
            Log.e(LOG_TAG, String.format("Field name not found in db: %s", customFieldName));
        } else {
            c.moveToFirst();
            field.initFromCursor(c);
        }
        c.close();

        return field;
    }



    // ======= Search template stuff

    public List<SearchTemplate> getSearchTemplatesWithoutFields() {
        // Parsed once from the stored JSON, and the same list instance is returned until
        // setSearchTemplatesJson nulls it.
        if (searchTemplates == null) {
            searchTemplates = SearchTemplate.fromJson(sharedPreferences.getString(TEMPLATES_JSON, ""));
        }
        return searchTemplates;
    }

    /**
     * Uses the stored default id. When none is stored, it uses the first template from the stored
     * list, which must then be non-empty.
     */
    public void fetchDefaultSearchTemplate(final FragmentManager fragmentManager, final RetrofitCompletionCallback<SearchTemplate> callback) {
        String defaultTemplateId = getDefaultSearchTemplateId();
        if (!defaultTemplateId.isEmpty()) {
            fetchSearchTemplate(fragmentManager, defaultTemplateId, callback);
        } else {

            String defaultTemplateId2 = getSearchTemplatesWithoutFields().get(0).getId();
            fetchSearchTemplate(fragmentManager, defaultTemplateId2, callback);
        }
    }

    /**
     * @return The ID of the default search template cached locally from a prior call, or a blank string
     */
    protected String getDefaultSearchTemplateId() {
        // Returns an empty string rather than null when unset, which the isEmpty check in
        // fetchDefaultSearchTemplate relies on.
        return sharedPreferences.getString(DEFAULT_TEMPLATE_ID, "");
    }

    public boolean setDefaultSearchTemplateId(String defaultTemplateId) {
        return sharedPreferences.edit().putString(DEFAULT_TEMPLATE_ID, defaultTemplateId).commit();
    }

    public void fetchSearchTemplate(final FragmentManager fragmentManager, final String id, final RetrofitCompletionCallback<SearchTemplate> callback) {
        // On a cache hit, the callback runs at once on the calling thread and no dialog is shown.
        SearchTemplate searchTemplate = searchTemplateIdToObject.get(id);
        if (searchTemplate != null) {
            callback.success(searchTemplate);
            return;
        }
        ProgressBarDialog.display(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
        // Asks the service to expand Fields, so cached templates carry their fields, unlike
        // getSearchTemplatesWithoutFields.
        Map<String, String> q = new HashMap<>(1);
        q.put("_expand", "Fields");
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SearchTemplate>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSearchTemplate(id, q)) {
            @Override
            protected void doHandleResult(SparkResponse<SearchTemplate> searchTemplateSparkResponse) {
                // Only the first result is used, and it is cached under the requested id.
                SearchTemplate searchTemplate = searchTemplateSparkResponse.getResponseData().getResults().get(0);
                searchTemplateIdToObject.put(id, searchTemplate);
                callback.success(searchTemplate);
                ProgressBarDialog.hide(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
            }

            @Override
            protected void callFailed(Throwable error) {
                // Passes false because the dialog is already showing. The fallback hides it on
                // every outcome it handles, so the caller never sees a failure from this path.
                fetchDefaultSearchTemplateFallback(false, fragmentManager, callback);
                FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("getSearchTemplate failed with ID: %s", id));
            }

            @Override
            protected void callCanceled() {
                // A cancelled call only hides the dialog, and the callback is not invoked.
                ProgressBarDialog.hide(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
            }
        });
    }

    /**
     * Instead of failing, let's try to get *a* valid search template so we're not blocked.
     */
    protected void fetchDefaultSearchTemplateFallback(final boolean showProgressBar, final FragmentManager fragmentManager, final RetrofitCompletionCallback<SearchTemplate> callback) {
        if (showProgressBar) {
            ProgressBarDialog.display(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
        }

        Map<String, String> q = new HashMap<>(1);
        q.put("_expand", "Fields");
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SearchTemplate>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getDefaultSearchTemplate(q)) {
            @Override
            protected void doHandleResult(SparkResponse<SearchTemplate> searchTemplateResponse) {
                SearchTemplate searchTemplate = searchTemplateResponse.getResponseData().getResults().get(0);
                // Cached under the returned template's own id, which may differ from the id that
                // failed earlier.
                searchTemplateIdToObject.put(searchTemplate.getId(), searchTemplate);
                callback.success(searchTemplate);
                ProgressBarDialog.hide(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
            }

            @Override
            protected void callFailed(Throwable error) {
                // Last resort: a failed call still reports success, with the built-in template
                // from SearchTemplate.getDefaultTemplate.
                callback.success(SearchTemplate.getDefaultTemplate());
                ProgressBarDialog.hide(fragmentManager, SEARCH_TEMPLATE_PROGRESS_TAG);
                FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "getDefaultSearchTemplate API call failed.");
            }
        });
    }

    /**
     * Save the search templates JSON so we can convert it into a java object later.
     *
     * @param searchTemplatesJson
     * @return whether or not the operation was a success.
     */
    public boolean setSearchTemplatesJson(String searchTemplatesJson) {
        // Clearing both caches makes the next reads re-parse the new JSON and re-fetch expanded
        // templates.
        searchTemplates = null;
        searchTemplateIdToObject.clear();
        return sharedPreferences.edit().putString(TEMPLATES_JSON, searchTemplatesJson).commit();
    }


    //========== Handle system info

    public boolean setSystemInfo(SystemInfo systemInfo) {
        // Same memory-then-commit order as the other setters. The return value reflects only the
        // commit.
        this.systemInfo = systemInfo;
        return sharedPreferences.edit().putString(SYSTEM_INFO, gson.toJson(systemInfo)).commit();
    }

    public SystemInfo getSystemInfo() {
        if (systemInfo == null) {
            systemInfo = readSystemInfo();
        }
        return systemInfo;
    }

    /**
     * Null when the preference is missing or empty.
     */
    private SystemInfo readSystemInfo() {
        String value = sharedPreferences.getString(SYSTEM_INFO, "");
        if (value.length() > 0) {
            return gson.fromJson(value, SystemInfo.class);
        }
        return null;
    }

    /**
     * Claw back the stored boolean preference on whether or not Hybrid search is enabled
     *
     * @return whether or not hybrid preference is enabled
     * @see #setHybridPreference(String)
     */
    public boolean getHybridPreference() {
        // False until setHybridPreference has stored a value.
        return sharedPreferences.getBoolean(HYBRID_PREFERENCE, false);
    }

    /**
     * Save off the boolean preference on whether or not Hybrid search is enabled
     *
     * @param hybrid whether or not hybrid preference is enabled ("Y" or "N")
     */
    public boolean setHybridPreference(String hybrid) {
        // Only the exact string "Y" gives true. Null, "y" or anything else stores false.
        boolean hybridBoolean = "Y".equals(hybrid) ? true : false;
        return sharedPreferences.edit().putBoolean(HYBRID_PREFERENCE, hybridBoolean).commit();
    }

		//========== Handle Field Order stuff

		public boolean setFieldOrderSparkResponseJson(String json) {
			// Maps already built by initFieldOrderData are left as they are, because it only
			// re-parses while either map is null.
			fieldOrderSparkResponseJson = json;
			return sharedPreferences.edit().putString(FIELD_ORDER_SPARK_RESPONSE, json).commit();
		}

		private String readFieldOrderSparkResponseJson() {
			return sharedPreferences.getString(FIELD_ORDER_SPARK_RESPONSE, "");
		}

		public boolean setMlsStatusJson(String json) {
			// Nulling the parsed field makes the next status getter call readMlsStatus with the
			// new JSON.
			mlsStatusField = null;
			return sharedPreferences.edit().putString(MLS_STATUS_JSON, json).commit();
		}

		private Field readMlsStatus() {
			// Expects a stored response whose first result maps a name to the status Field. The
			// first value of that map is taken.
			String value = sharedPreferences.getString(MLS_STATUS_JSON, "");
			// The anonymous Guava TypeToken subclass captures the full generic type, so Gson can
			// build the nested map and Field objects.
			TypeToken<SparkResponse<Map<String, Field>>> typeToken = new TypeToken<SparkResponse<Map<String, Field>>>() {};
			Type type = typeToken.getType();
			SparkResponse<Map<String, Field>> sparkResponse = gson.fromJson(value, type);
			// Assigns the field as well as returning it, so both status getters cache the result.
			mlsStatusField =  sparkResponse.getResponseData().getResults().get(0).values().iterator().next();
			return mlsStatusField;
		}

		private void initFieldOrderData() {
			// Parses only while either map is missing. Both maps are assigned together at the end,
			// so a throw partway leaves the previous state untouched.
			if (customFieldToStandardField == null || propertyTypeToFieldGroups == null) {
				fieldOrderSparkResponseJson = readFieldOrderSparkResponseJson();
				SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>> sparkResponse = null;
				TypeToken<SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>>> typeToken = new TypeToken<SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>>>() {
				};
				Type type = typeToken.getType();

				if (fieldOrderSparkResponseJson.length() > 0) {
					sparkResponse = gson.fromJson(fieldOrderSparkResponseJson, type);
				}

				// An empty or unparsable preference ends here, so every field-group method depends
				// on the field-order data having been downloaded.
				if (sparkResponse == null) {
					throw new RuntimeException("Field Order data not downloaded");
				}

				// The first result maps a property type code to a list of maps, each from a group
				// label to its items. For example, {"A": [{"General": [i1, i2]}, {"Rooms": []}]}
				// gives type A two groups in that order.
				Map<String, List<Map<String, List<FieldOrderItem>>>> fieldOrderMap = sparkResponse.getResponseData().getResults().get(0);
				Map<String, String> customToStandardMap = new HashMap<>();
				Map<String, List<FOSFieldGroup>> propertyTypeToFieldGroups = new LinkedHashMap<>();

				for (String currentPropertyType : fieldOrderMap.keySet()) {
					List<FOSFieldGroup> fieldGroups = new LinkedList<>();
					propertyTypeToFieldGroups.put(currentPropertyType, fieldGroups);
					for (Map<String, List<FieldOrderItem>> entry : fieldOrderMap.get(currentPropertyType)) {
						for (String groupLabel : entry.keySet()) {
							// Add each FieldOrderItem's custom field to the map, as long as the item has an original custom field
							// and add the Map entry to the List at the current property type key
							FOSFieldGroup fieldGroup = new FOSFieldGroup();
							List<FieldOrderItem> fieldOrderItems = entry.get(groupLabel);
							// The custom-to-standard map is shared across property types, so a
							// custom field seen under several types keeps the standard name from
							// the last one processed.
							addFOItemsToMap(fieldOrderItems, customToStandardMap);
							fieldGroup.setPropertyTypeCode(currentPropertyType);
							fieldGroup.setLabel(groupLabel);
							fieldGroup.setFieldOrderItems(fieldOrderItems);
							// A group is named after its first item's group field. In the example,
							// "General" takes i1's group field, while the empty "Rooms" group
							// falls back to its label.
							if(!fieldOrderItems.isEmpty()){
								fieldGroup.setName(fieldOrderItems.get(0).getGroupField());
							}else{
								fieldGroup.setName(groupLabel);
							}
							fieldGroups.add(fieldGroup);
						}
					}

				}

				// Both maps are published only after the whole JSON has been walked.
				this.customFieldToStandardField = customToStandardMap;
				this.propertyTypeToFieldGroups = propertyTypeToFieldGroups;
			}
		}

		private void addFOItemsToMap(List<FieldOrderItem> fieldOrderItems, Map<String, String> customToStandardMap) {
			for (FieldOrderItem item : fieldOrderItems) {
				String originalCustomField = item.getOriginalCustomField();
				// Only items naming a custom field add a mapping. The key qualifies that custom
				// field with the item's group field.
				if(originalCustomField != null && originalCustomField.length() > 0) {
					String fullyQualifiedGroupField = FullFieldName.generateFullyQualifiedName(originalCustomField, item.getGroupField());
					customToStandardMap.put(fullyQualifiedGroupField, item.getName());
				}
			}
		}

    public abstract boolean isOpenHousesVisible();

    public abstract boolean isDocumentsVisible();

    /**
     * Both URL index getters default to 0 and can be overridden by subclasses.
     */
    public int getSparkApiUrlIndex() {
        return 0;
    }

    public int getMobileWebUrlIndex() {
        return 0;
    }

    public abstract void fetchPortalInfo(final CompletionListener onCompletionListener);

    /**
     * Clears the cookies named by Constant.COOKIE_KEYS and tags crash reports with the session id,
     * account email and name before saving the session.
     */
    public boolean setUserSession(UserSession userSession) {
        this.userSession = userSession;
        GeneralUtil.clearCookies(Constant.COOKIE_KEYS);
        Crashlytics.setUserIdentifier(userSession.getId());
        Crashlytics.setUserEmail(userSession.getAccountInfo().getPrimaryEmail());
        Crashlytics.setUserName(userSession.getName());
        // VOW sessions persist their contact info. Every other type is stored under the FBS name
        // with its account info.
        if (userSession.getType() == UserSession.TYPE.VOW) {
            return sharedPreferences.edit()
                    .putString(SESSION_TYPE, UserSession.TYPE.VOW.name())
                    .putString(SESSION_JSON, gson.toJson(userSession.getContactInfo()))
                    .commit();
        } else {
            return sharedPreferences.edit()
                    .putString(SESSION_TYPE, UserSession.TYPE.FBS.name())
                    .putString(SESSION_JSON, gson.toJson(userSession.getAccountInfo()))
                    .commit();
        }
    }

    public JsonObject getAccountInfoJson(String accountId) {
        // Serializes the cached object into a new Gson tree on each call, and returns null for an
        // unknown id.
        AccountInfo accountInfo = idToAccountInfo.get(accountId);
        return accountInfo != null ? gson.toJsonTree(accountInfo).getAsJsonObject() : null;
    }

    public void cacheAccountInfo(AccountInfo accountInfo) {
        // A later object with the same id replaces the earlier one.
        idToAccountInfo.put(accountInfo.getId(), accountInfo);
    }

    public abstract UserSession getUserSession();

    /**
     * Empty hook that subclasses can override.
     */
    public void clear() {

    }

    public String getFlexMlsAppsServiceBaseUrl(boolean production) {
        return production ? APPS_SERVICE : APPS_SERVICE_ALPHA;
    }

    public void deleteStandardFields() {
        // The patterns are wrapped in % for LIKE, so they match any resource_uri containing
        // "standardfields" or "customfields" anywhere.
        deleteFieldsWithContentUri("%standardfields%");
    }

    public void deleteCustomFields() {
        deleteFieldsWithContentUri("%customfields%");
    }

    private void deleteFieldsWithContentUri(String contentUri) {
        SystemClock.elapsedRealtime();
        SQLiteDatabase db = helper().getReadableDatabase();
        db.delete("field", "resource_uri LIKE ?", new String[]{contentUri});
    }

    public Currency getCurrency() {
        // Needs system info to be stored. The configured code is resolved through
        // java.util.Currency.
        String currencyCode = getSystemInfo().getConfiguration().getCurrencyType();
        Currency currency = null;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w(LOG_TAG, String.format("Unknown currency code: %s", currencyCode));
        }
        if(currency == null){
            currency = Currency.getInstance("USD");
        }
        return currency;
    }

    /**
     * Retrieve the C3PI apps that can be launched from FlexMLS Apps
     *
     * @param fragmentManager {@link FragmentManager} for displaying progress dialogs
     * @param cb              onSuccess / onFailure callbacks to be executed when the C3PIs are retrieved (or fail to be)
     */
    public void fetchC3piApps(final FragmentManager fragmentManager, final RetrofitCompletionCallback<List<C3piApp>> cb) {
        // A non-null list, including the empty one left by a failure, counts as already fetched.
        if (c3piApps == null) {
            ProgressBarDialog.display(fragmentManager, "fetch_c3pi_apps_progress_dialog");
            // Go grab what C3PIs that can be launched, on success or failure, execute the callback (empty list on failure)
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<C3piApp>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getC3piApps()) {
                @Override
                protected void doHandleResult(SparkResponse<C3piApp> result) {
                    c3piApps = result.getResponseData().getResults();
                    cb.success(c3piApps);
                    ProgressBarDialog.hide(fragmentManager, "fetch_c3pi_apps_progress_dialog");
                }

                @Override
                protected void callFailed(Throwable error) {
                    // A failure still reports success, with an empty list, and caches that empty
                    // list.
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("Failed to grab c3pi information %s", error.getMessage()));
                    c3piApps = new ArrayList<>();
                    cb.success(c3piApps);
                    ProgressBarDialog.hide(fragmentManager, "fetch_c3pi_apps_progress_dialog");
                }

                @Override
                protected void callCanceled() {
                    // Cancelling hides the dialog without invoking the callback or setting the
                    // cache.
                    ProgressBarDialog.hide(fragmentManager, "fetch_c3pi_apps_progress_dialog");
                }
            });
        } else {
            cb.success(c3piApps);
        }
    }

    public String getSortOrder() {
        // Both sort getters load together on the first call, keyed on sortOrder.
        if (sortOrder == null) {
            loadSort();
        }
        return sortOrder;
    }

    public String getSortName() {
        if (sortOrder == null) {
            loadSort();
        }
        return sortName;
    }


    public void setSort(String order, String name) {
        sortOrder = order;
        this.sortName = name;
        saveSort();
    }

    private void saveSort() {
        //we can't save null sort orders
        if (sortOrder == null) {
            // With a null order nothing is written, so setSort(null, name) changes only memory and
            // the previous saved sort reloads later.
            return;
        }
        // Sort is stored in per-user preferences from GeneralUtil, not in the app-wide file the
        // constructor opened.
        SharedPreferences.Editor edit = GeneralUtil.getSharedPreferencesForUser().edit();
        edit.putString("sort_order", sortOrder);
        edit.putString("sort_name", sortName);
        // commit is synchronous. A failed write is only logged, and memory keeps the new values.
        if (!edit.commit()) { //sync!
            FlurryUtil.logEvent(FlurryEvent.IO, "failed to save shared preferences.");
        }
    }

    public void clearRefetchableData() {
        // Clears only the network-fetched caches. The parsed template list, system info and sort
        // remain.
        c3piApps = null;
        searchTemplateIdToObject.clear();
    }

    private void loadSort() {
        SharedPreferences sharedPreferences = GeneralUtil.getSharedPreferencesForUser();
        // With nothing saved, both values default to StandardSort.RecommendedOrder.
        sortOrder = sharedPreferences.getString("sort_order", StandardSort.RecommendedOrder.getOrderByString());
        sortName = sharedPreferences.getString("sort_name", StandardSort.RecommendedOrder.getDisplayName());

        // Sometimes we set the order string based on a name (see StandardSort enum)
        // If we can't find a matching order string for that display name,
        // assume the order string is a custom order string and save it off
        String orderByString = StandardSort.lookupOrderByFromDisplayName(sortName);
        // If the saved display name matches a StandardSort entry, that entry's order string
        // replaces the saved one. Otherwise the saved string is kept as a custom order.
        if (orderByString != null) {
            sortOrder = orderByString;
        }
    }

    /**
     * Held only for the life of this object.
     */
    public BaseResultsFragment.State getResultsState() {
        return resultsState;
    }

    public void setResultsState(BaseResultsFragment.State resultsState) {
        this.resultsState = resultsState;
    }

    /**
     * Fixed-size Arrays.asList returned directly. Its thirteen names match
     * getFullListingDetailsExcludedFieldNames one for one.
     */
    public List<String> getFullListingDetailsExcludedFieldNamesAsStrings() {
        if (fullListingExcludedFieldNamesAsStrings == null) {
            fullListingExcludedFieldNamesAsStrings = Arrays.asList(StandardFieldName.StreetNumber.name(),
                    StandardFieldName.StreetDirPrefix.name(),
                    StandardFieldName.StreetDirSuffix.name(),
                    StandardFieldName.StreetSuffix.name(),
                    StandardFieldName.StreetName.name(),
                    StandardFieldName.City.name(),
                    StandardFieldName.StateOrProvince.name(),
                    StandardFieldName.PostalCode.name(),
                    StandardFieldName.MlsStatus.name(),
                    StandardFieldName.PublicRemarks.name(),
                    StandardFieldName.PrivateRemarks.name(),
                    StandardFieldName.Latitude.name(),
                    StandardFieldName.Longitude.name()
            );
        }

        return fullListingExcludedFieldNamesAsStrings;
    }

    public List<StandardFieldName> getFullListingDetailsExcludedFieldNames() {
        if (fullListingExcludedFieldNames == null) {
            fullListingExcludedFieldNames = Arrays.asList(StandardFieldName.StreetNumber,
                    StandardFieldName.StreetDirPrefix,
                    StandardFieldName.StreetDirSuffix,
                    StandardFieldName.StreetSuffix,
                    StandardFieldName.StreetName,
                    StandardFieldName.City,
                    StandardFieldName.StateOrProvince,
                    StandardFieldName.PostalCode,
                    StandardFieldName.MlsStatus,
                    StandardFieldName.PublicRemarks,
                    StandardFieldName.PrivateRemarks,
                    StandardFieldName.Latitude,
                    StandardFieldName.Longitude
            );
        }
        // Returned without a read-only wrapper, so an element could still be replaced through set.
        return fullListingExcludedFieldNames;
    }

    public List<StandardFieldName> getQuickSearchTemplateExcludedFieldNames() {

        if (quickSearchTemplateExcludedFieldNames == null) {
            List<StandardFieldName> disallowableStandardFields = Arrays.asList(StandardFieldName.City,
                    StandardFieldName.PostalCode,
                    StandardFieldName.CountyOrParish,
                    StandardFieldName.MLSAreaMinor,
                    StandardFieldName.SubdivisionName,
                    StandardFieldName.StateOrProvince,
                    StandardFieldName.CancelDate,
                    StandardFieldName.CloseDate,
                    StandardFieldName.ExpirationDate,
                    StandardFieldName.WithdrawDate,
                    StandardFieldName.PurchaseContractDate,
                    StandardFieldName.MlsStatus);

            // Copied into an ArrayList so the one entry below can be removed, which the fixed-size
            // Arrays.asList list would not allow.
            quickSearchTemplateExcludedFieldNames = new ArrayList<>(
                    disallowableStandardFields);

            // For this one default MLS id, SubdivisionName is removed from the exclusions. The
            // list is built once, so a later change of default MLS does not rebuild it.
            if ("20121115220811115022000000".equals(getDefaultMlsId())) {
                quickSearchTemplateExcludedFieldNames.remove(StandardFieldName.SubdivisionName);
            }
        }

        // Callers get a read-only view of the cached list.
        return Collections.unmodifiableList(quickSearchTemplateExcludedFieldNames);
    }

    public List<StandardFieldName> getCurrencyFormattedFieldNames() {
        if (currencyFormattedFieldNames == null) {
            currencyFormattedFieldNames = Arrays.asList(StandardFieldName.OriginalListPrice,
                    StandardFieldName.ListPrice, StandardFieldName.ClosePrice,
                    StandardFieldName.CurrentPrice, StandardFieldName.ReserveListPrice,
                    StandardFieldName.ListPriceHigh, StandardFieldName.ListPriceLow,
                    StandardFieldName.TaxAmount, StandardFieldName.TaxAssessedValue,
                    StandardFieldName.TaxOtherAssessmentAmount, StandardFieldName.PreviousListPrice,
                    StandardFieldName.PreviousRentOrLeasePrice, StandardFieldName.RentOrLeasePrice
            );
        }

        // Returned directly, without an unmodifiable wrapper.
        return currencyFormattedFieldNames;
    }

    //logic for whether or not to show field groups with all boolean fields
    //returns true if the items list only contains boolean fields
    public boolean containsOnlyBooleanFieldType(List<FieldOrderItem> items) {
        // An empty list returns true, because no item is found that is not Boolean.
        for (FieldOrderItem item : items) {
            if(!FieldType.Boolean.equals(item.getFieldType())){
                return false;
            }
        }
        return true;
    }

    //Goes through the propertyTypesToFieldGroups map
    // and calls containsOnlyBooleanFields on the field group with the given name
    //returns false if the map is null or no group with the given name is found
    public boolean isBooleanOnlyGroup(String fieldGroup){
        // Parses the field-order data first, which throws if none is stored. The first group with
        // an equal name, in property-type order, decides the result.
        initFieldOrderData();
        if(propertyTypeToFieldGroups == null) {
            Log.e(LOG_TAG, "Property type to field groups map should not be null");
        }else{
            for(List<FOSFieldGroup> fieldGroups : propertyTypeToFieldGroups.values()){
                for(FOSFieldGroup fieldGroupName : fieldGroups){
                    if(fieldGroupName.getName().equals(fieldGroup)){
                        return fieldGroupName.containsOnlyBooleanFields();
                    }
                }

            }
            // Reached when no group has that name. The method then logs and falls through to
            // false.
            Log.w(LOG_TAG , String.format("Group field not found: %s", fieldGroup));
        }
        return false;
    }
}
