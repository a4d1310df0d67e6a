/*
 * Runs the incremental refresh of cached account and field data as six enum tasks that start each
 * other asynchronously. GET_SESSION_INFO runs first. If the stored session still matches, it
 * fetches system search info and then starts portal info, custom fields and account meta side by
 * side. Custom fields then chain to standard fields, and standard fields to field order. Each
 * constant keeps its own started and complete flags; setComplete checks all six under a class-wide
 * lock, tells StartupHelper the download is done, and resets every flag, while any failure resets
 * the flags and asks StartupHelper for a full download instead.
 */
package com.rentalio.flexmls.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.AccountMeta;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.CustomFieldGroup;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldOrderItem;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SparkResponseLastUpdated;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * See {@link DownloadTask} for non-maintenance tasks.
 */
public enum MaintenanceDownloadTask {
    /**
     * Call getUserSession()
     */
    GET_SESSION_INFO,
    /**
     * Call fetchPortalInfo()
     */
    GET_PORTAL_INFO,
    /**
     * Call getCustomFieldsLastUpdated()
     * Call getCustomFields()
     * Call deleteCustomFields()
     * addFieldGroupMap()
     */
    GET_CUSTOM_FIELDS,
    /**
     * Call getCustomFieldsLastUpdated()
     * Call getStandardFields()
     * Call deleteStandardFields()
     * addFieldMap()
     */
    GET_STANDARD_FIELDS,
    /**
     * Call getFieldOrder()
     * setFieldOrderSparkResponseJson()
     */
    GET_FIELD_ORDER,
    /**
     * Call getAccountMeta()
     */
    GET_ACCOUNT_META;

    /**
     * Fallback when no timestamp is stored or a stored one failed to parse. It lies far in the
     * past, so on a first run any later server timestamp triggers a download, and it matches
     * simpleDateFormat's pattern, so parsing it succeeds.
     */
    private static final String DEFAULT_DATE_LONG_PAST = "1000-01-01T00:00:00Z";
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MaintenanceDownloadTask.class);

    /**
     * Set once this task's work is judged finished. It is volatile because callbacks and worker
     * threads write it while other threads read it in tasksAreComplete.
     */
    private volatile boolean complete;
    /**
     * One formatter per enum constant, shared by that constant's callbacks. The Z is a quoted
     * literal, not a zone pattern, so stored and server timestamps are both read in the device's
     * default zone; since both sides are parsed alike, the ordering compared in start stays
     * consistent.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Set at the top of each case in start and cleared only by setAllTasksIncomplete, so it stays
     * true from launch until the run ends in success or failure.
     */
    private volatile boolean started;

    /**
     * True as soon as any one of the six tasks is flagged started. performMaintenanceDownloadTasks
     * checks it so a new run begins only after the flags have been reset.
     */
    public static boolean hasStarted() {
        boolean result = false;
        for (MaintenanceDownloadTask downloadTask : values()) {
            if (downloadTask.isStarted()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Clears both flags on every constant. It is called after a full success and on any failure,
     * which is what lets hasStarted return false again and allow a new run.
     */
    public static void setAllTasksIncomplete() {
        for (MaintenanceDownloadTask downloadTask : values()) {
            downloadTask.setStarted(false);
            downloadTask.setComplete(false);
        }
    }

    /**
     * Returns true only when every constant's complete flag is set. The first incomplete constant
     * returns false at once, and result becomes true only after a constant has passed the check,
     * so with all six complete the loop ends holding true.
     */
    private static boolean tasksAreComplete() {
        boolean result = false;
        for (MaintenanceDownloadTask downloadTask : values()) {
            if (!downloadTask.isComplete()) {
                return result; // false
            }
            result = true;
        }
        return result; // true
    }

    /**
     * Runs inside setComplete's class lock. When the last of the six completes, it notifies
     * StartupHelper and then resets all flags; the nested setComplete(false) calls re-enter the
     * same lock, which Java's intrinsic locks allow on the same thread.
     */
    private void checkTasksComplete() {
        if (MaintenanceDownloadTask.tasksAreComplete()) {
            StartupHelper.getInstance().setDownloadComplete();
            setAllTasksIncomplete();
        }
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Locking on the class makes the flag update and the all-complete check one step against other
     * tasks' setComplete calls. Two tasks finishing together therefore cannot both see all six
     * complete and call setDownloadComplete twice.
     */
    public void setComplete(boolean complete) {
        synchronized (MaintenanceDownloadTask.class) {
            this.complete = complete;
            checkTasksComplete();
        }
    }

    /**
     * Unsynchronized; the volatile field alone makes the new value visible to hasStarted on other
     * threads.
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Launches this task's asynchronous work and returns immediately. Replies arrive in callbacks
     * that mark completion, start follow-on tasks, or fall back to a full download through
     * handleFailure. Each case sets started before issuing any request, so hasStarted reflects the
     * run before a reply comes back.
     */
    public void start() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        final FlexMlsService flexMlsService = FlexMlsServiceFactory.instance().getEmissaryApiService();
        switch (this) {
            case GET_SESSION_INFO:
                setStarted(true);
                // Captured before the reload so the new session can be compared with the one the
                // cached data was stored under.
                final UserSession existingUserSession = dataManager.getUserSession();
                ApiUtil.getInstance().loadSession(new RetrofitCompletionCallback<UserSession>() {
                    @Override
                    public void success(final UserSession newUserSession) {
                        // The session comparison and any follow-up request run on a separate
                        // thread, not on the callback's thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // Marked complete before the session check. If a full download is
                                // chosen, fullDownloadRequired clears the flag again straight
                                // away.
                                MaintenanceDownloadTask.this.setComplete(true);
                                // Check to see if this is a new user session or a cookie mix-up
                                if (existingUserSession == null ||
                                        existingUserSession.getType() != newUserSession.getType() ||
                                        !(newUserSession.getId().equals(existingUserSession.getId()))) {
                                    // A missing stored session, a different session type or a
                                    // different id abandons the incremental path in favour of a
                                    // full download.
                                    MaintenanceDownloadTask.this.fullDownloadRequired();
                                } else {
                                    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SystemSearchInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSystemSearchInfo()) {
                                        @Override
                                        protected void callFailed(Throwable t) {
                                            MaintenanceDownloadTask.this.handleFailure();
                                        }

                                        @Override
                                        protected void doHandleResult(SparkResponse<SystemSearchInfo> response) {
                                            // Assumes at least one result; get(0) on an empty list
                                            // throws.
                                            SystemSearchInfo systemSearchInfo = response.getResponseData().getResults().get(0);
                                            dataManager.setSystemSearchInfo(systemSearchInfo);
                                            // Portal info, custom fields and account meta run
                                            // concurrently from here. Standard fields and field
                                            // order are reached only through the custom-fields
                                            // chain, so all six tasks can complete only when this
                                            // branch is taken.
                                            MaintenanceDownloadTask.GET_PORTAL_INFO.start();
                                            MaintenanceDownloadTask.GET_CUSTOM_FIELDS.start();
                                            MaintenanceDownloadTask.GET_ACCOUNT_META.start();
                                        }
                                    });
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void failure(Throwable e) {
                        MaintenanceDownloadTask.this.handleFailure();
                    }
                });
                break;

            case GET_PORTAL_INFO:
                setStarted(true);
                // fetchPortalInfo reports a single success flag; false sends the whole run to a
                // full download.
                dataManager.fetchPortalInfo(new CompletionListener() {
                    @Override
                    public void complete(boolean success) {
                        if (success) {
                            MaintenanceDownloadTask.this.setComplete(true);
                        } else {
                            MaintenanceDownloadTask.this.handleFailure();
                        }
                    }
                });
                break;
            case GET_ACCOUNT_META:
                setStarted(true);
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountMeta>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccountMeta()) {
                    @Override
                    protected void callFailed(Throwable t) {
                        MaintenanceDownloadTask.this.handleFailure();
                    }

                    @Override
                    protected void doHandleResult(SparkResponse<AccountMeta> response) {
                        // Only the first result is stored; an empty list would throw on get(0).
                        AccountMeta accountMeta = response.getResponseData().getResults().get(0);
                        FlexMlsApplication.getInstance().getDataManager().setAccountMeta(accountMeta);
                        MaintenanceDownloadTask.this.setComplete(true);
                    }
                });
                break;
            case GET_CUSTOM_FIELDS:
                setStarted(true);
                // Last server timestamp seen for custom fields. It is written only after a
                // successful download or reset by a parse error, so a failed download leaves the
                // old value and the next run compares against it again.
                final String customFieldsLastUpdated = getPreferences().getString("last_modified_custom_fields", DEFAULT_DATE_LONG_PAST);
                // First asks only when custom fields last changed, so the full field download is
                // skipped when the server has nothing newer than the stored timestamp.
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getCustomFieldsLastUpdated()) {
                    @Override
                    protected void callFailed(Throwable t) {
                        MaintenanceDownloadTask.this.handleFailure();
                    }

                    @Override
                    protected void doHandleResult(SparkResponseLastUpdated response) {
                        try {
                            final String customFieldsLastUpdatedDateNew = response.getResponseData().getLastUpdated();
                            Date oldDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(customFieldsLastUpdated);
                            Date newDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(customFieldsLastUpdatedDateNew);
                            // Strictly later only: an equal timestamp counts as up to date and
                            // goes straight to nextTask.
                            if (newDate.after(oldDate)) {
                                // We need to download new data
                                FlurryUtil.startTimedEvent(FlurryEvent.DATA_UPDATE_CUSTOM_FIELDS);
                                // The _mls parameter carries the selected MLS ids as one delimited
                                // string. The default MLS id is read here and captured for use on
                                // the worker thread.
                                Map<String, String> queryParams = new HashMap<>(1);
                                final String defaultMlsId = dataManager.getDefaultMlsId();
                                queryParams.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
                                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, CustomFieldGroup>>>(flexMlsService.getCustomFields(queryParams)) {
                                    @Override
                                    protected void callFailed(Throwable t) {
                                        MaintenanceDownloadTask.this.handleFailure();
                                    }

                                    @Override
                                    protected void doHandleResult(final SparkResponse<Map<String, CustomFieldGroup>> mapSparkResponse) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Flagged complete before the delete and insert
                                                // below, not after them as the standard-fields task
                                                // does.
                                                MaintenanceDownloadTask.this.setComplete(true);
                                                // Old groups are removed before the new map is
                                                // added, so the stored set is replaced rather than
                                                // merged.
                                                dataManager.deleteCustomFields();
                                                Map<String, CustomFieldGroup> fieldGroupMap = mapSparkResponse.getResponseData().getResults().get(0);
                                                dataManager.addFieldGroupMap(fieldGroupMap, defaultMlsId);
                                                // Save the last modified info
                                                getPreferences().edit().putString("last_modified_custom_fields", customFieldsLastUpdatedDateNew).apply();
                                                // The timestamp is saved after the new groups are
                                                // stored, and the chain then moves on to standard
                                                // fields.
                                                MaintenanceDownloadTask.GET_STANDARD_FIELDS.start();
                                                FlurryUtil.endTimedEvent(FlurryEvent.DATA_UPDATE_CUSTOM_FIELDS);
                                            }
                                        }.start();
                                    }
                                });
                            } else {
                                // Nothing newer on the server: mark this task done and continue
                                // the chain without downloading.
                                nextTask();
                            }
                        } catch (ParseException e) {
                            // An error has occurred and we must assume this is corrupt data. Force
                            // a refetch
                            nextTask();
                            // Resetting the stored value to the far-past default makes the next
                            // run's comparison treat any later server timestamp as newer and
                            // download again. This run has already advanced through nextTask.
                            getPreferences().edit().putString("last_modified_custom_fields", DEFAULT_DATE_LONG_PAST).apply();
                            Log.e(LOG_TAG, String.format("Failed to parse date: %s", customFieldsLastUpdated), e);
                        }
                    }

                    // Shared by the no-change and parse-error paths, so both keep the chain going
                    // to standard fields.
                    private void nextTask() {
                        // We proceed to the next task immediately. setComplete performs a check
                        // to perform post-download tasks.
                        MaintenanceDownloadTask.this.setComplete(true);
                        MaintenanceDownloadTask.GET_STANDARD_FIELDS.start();
                    }
                });
                break;
            case GET_STANDARD_FIELDS:
                setStarted(true);
                // Uses its own preference key but, like the other two field tasks, compares
                // against the timestamp returned by getCustomFieldsLastUpdated.
                final String standardFieldsLastUpdated = getPreferences().getString("last_modified_standard_fields", DEFAULT_DATE_LONG_PAST);
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getCustomFieldsLastUpdated()) {
                    @Override
                    protected void callFailed(Throwable t) {
                        MaintenanceDownloadTask.this.handleFailure();
                    }

                    @Override
                    protected void doHandleResult(SparkResponseLastUpdated response) {
                        try {
                            Date oldDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(standardFieldsLastUpdated);
                            final String standardFieldsLastUpdatedDateNew = response.getResponseData().getLastUpdated();
                            Date newDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(standardFieldsLastUpdatedDateNew);

                            if (newDate.after(oldDate)) {
                                // We need to download new data
                                FlurryUtil.startTimedEvent(FlurryEvent.DATA_UPDATE_STANDARD_FIELDS);
                                Map<String, String> queryParams = new HashMap<>(1);
                                final String defaultMlsId = dataManager.getDefaultMlsId();
                                queryParams.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
                                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Field>>>(flexMlsService.getStandardFields(queryParams)) {
                                    @Override
                                    protected void callFailed(Throwable t) {
                                        MaintenanceDownloadTask.this.handleFailure();
                                    }

                                    @Override
                                    protected void doHandleResult(final SparkResponse<Map<String, Field>> mapSparkResponse) {
                                        // In this task completion comes only after the delete, the
                                        // insert and the saved timestamp, through nextTask on the
                                        // worker thread.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                dataManager.deleteStandardFields();
                                                Map<String, Field> fieldMap = mapSparkResponse.getResponseData().getResults().get(0);
                                                dataManager.addFieldMap("", fieldMap, defaultMlsId);
                                                // Save the last modified info
                                                getPreferences().edit().putString("last_modified_standard_fields", standardFieldsLastUpdatedDateNew).apply();
                                                // Only complete the task after the transaction completes
                                                nextTask();
                                                FlurryUtil.endTimedEvent(FlurryEvent.DATA_UPDATE_STANDARD_FIELDS);
                                            }
                                        }.start();
                                    }
                                });
                            } else {
                                nextTask();
                            }
                        } catch (ParseException e) {
                            // An error has occurred and we must assume this is corrupt data. Force
                            // a refetch
                            Log.e(LOG_TAG, String.format("Failed to parse date: %s", standardFieldsLastUpdated), e);
                            // Same reset as for custom fields: the next run compares against the
                            // far-past default and refetches, while this run still moves on to
                            // field order.
                            getPreferences().edit().putString("last_modified_standard_fields", DEFAULT_DATE_LONG_PAST).apply();
                            nextTask();
                        }
                    }

                    // Marks standard fields done and hands off to GET_FIELD_ORDER, the last link
                    // of the chain.
                    private void nextTask() {
                        // We proceed to the next task immediately. setComplete performs a check
                        // to perform post-download tasks.
                        MaintenanceDownloadTask.this.setComplete(true);
                        MaintenanceDownloadTask.GET_FIELD_ORDER.start();
                    }
                });
                break;
            case GET_FIELD_ORDER:
                setStarted(true);
                // Field order keeps its own timestamp key, so it is refetched on its own schedule,
                // independently of the two field lists.
                final String fieldOrderLastUpdated = getPreferences().getString("last_modified_field_order", DEFAULT_DATE_LONG_PAST);
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getCustomFieldsLastUpdated()) {
                    @Override
                    protected void callFailed(Throwable t) {
                        MaintenanceDownloadTask.this.handleFailure();
                    }

                    @Override
                    protected void doHandleResult(SparkResponseLastUpdated response) {
                        try {
                            Date oldDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(fieldOrderLastUpdated);
                            final String fieldOrderLastUpdatedDateNew = response.getResponseData().getLastUpdated();
                            Date newDate = MaintenanceDownloadTask.this.simpleDateFormat.parse(fieldOrderLastUpdatedDateNew);
                            if (newDate.after(oldDate)) {
                                // We need to download new data
                                Map<String, String> queryParams = new HashMap<>(1);
                                queryParams.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
                                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>>>(flexMlsService.getFieldOrder(queryParams)) {
                                    @Override
                                    protected void callFailed(Throwable t) {
                                        MaintenanceDownloadTask.this.handleFailure();
                                    }

                                    @Override
                                    protected void doHandleResult(final SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>> mapSparkResponse) {
                                        // The whole response object, not just its results, is
                                        // serialized to JSON with Gson and stored as a single
                                        // string.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Only complete the task after the transaction completes
                                                dataManager.setFieldOrderSparkResponseJson(new Gson().toJson(mapSparkResponse));
                                                // Completion follows storing the JSON, and the
                                                // timestamp is saved after it; this path starts no
                                                // further task.
                                                MaintenanceDownloadTask.this.setComplete(true);
                                                // Save the last modified info
                                                getPreferences().edit().putString("last_modified_field_order", fieldOrderLastUpdatedDateNew).apply();
                                            }
                                        }.start();
                                    }
                                });
                            } else {
                                nextTask();
                            }
                        } catch (ParseException e) {
                            // An error has occurred and we must assume this is corrupt data. Force
                            // a refetch
                            Log.e(LOG_TAG, String.format("Failed to parse date: %s", fieldOrderLastUpdated), e);
                            // Resetting to the default forces a refetch of field order on the next
                            // run.
                            getPreferences().edit().putString("last_modified_field_order", DEFAULT_DATE_LONG_PAST).apply();
                            nextTask();
                        }
                    }

                    // Ends the chain. It only marks completion, which lets checkTasksComplete fire
                    // if the other five tasks are already done.
                    private void nextTask() {
                        // We proceed to the next task immediately. setComplete performs a check
                        // to perform post-download tasks.
                        MaintenanceDownloadTask.this.setComplete(true);
                        // This is the last task, so we should not start another here.
                    }
                });
                break;
            default:
                // Reached only by a constant that has no case above; all six current constants are
                // handled.
                throw new RuntimeException();
        }
    }

    /**
     * Every failure path in start funnels here, so any single failed call abandons the incremental
     * run.
     */
    private void handleFailure() {
        fullDownloadRequired();
    }

    /**
     * Resets all flags first, so hasStarted turns false, then hands over to StartupHelper for a
     * full download. It is also called directly when the session no longer matches.
     */
    private void fullDownloadRequired() {
        MaintenanceDownloadTask.setAllTasksIncomplete();
        StartupHelper.getInstance().setFullDownloadRequired();
    }

    /**
     * All three last-modified timestamps live in the shared preferences obtained through
     * GeneralUtil.
     */
    private static SharedPreferences getPreferences() {
        return GeneralUtil.getSharedPreferences();
    }
}
