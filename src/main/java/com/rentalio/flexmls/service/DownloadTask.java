/*
 * Runs a full download of MLS metadata as ten dependent tasks, one per enum constant. Each
 * constant holds volatile started and complete flags. start sends the task's network calls through
 * CallExecutor and stores the results through DataManager or shared preferences, often on a new
 * background thread. It then marks the task complete and starts the tasks that depend on it:
 * session info leads to portal, system and account data; system info leads to search templates,
 * property types and custom fields; custom fields lead to standard fields; standard fields lead to
 * field order and MLS status. When setComplete finds every flag set, it ends the Flurry timed
 * event, tells StartupHelper the download is done and resets the flags, while any failure resets
 * the flags and sends a local FULL_DOWNLOAD_FAILURE broadcast.
 */
package com.rentalio.flexmls.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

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
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SparkResponseLastUpdated;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants run in the order of the dependency chain built inside start, not in declaration order,
 * and all ten must be complete before the download counts as finished.
 */
public enum DownloadTask
{
    GET_CUSTOM_FIELDS,
    GET_STANDARD_FIELDS,
    GET_PROPERTY_TYPES,
    GET_ACCOUNT_META,
    GET_SEARCH_TEMPLATES,
    GET_SESSION_INFO,
    GET_PORTAL_INFO,
    GET_SYSTEM_INFO,
    GET_FIELD_ORDER,
    GET_MLS_STATUS;

    private static final String LOG_TAG = GeneralUtil.logTagForClass(DownloadTask.class);

    /**
     * Both flags are volatile because callback and background threads write them and other threads
     * read them.
     */
    private volatile boolean started;
    private volatile boolean complete;

    /**
     * Returns true if at least one task's started flag is set, so it reports a download under way
     * as soon as any task has begun. The loop checks every constant even after a match, which does
     * not change the result.
     */
    public static boolean hasStarted()
    {
        boolean result = false;
        for (DownloadTask dt : values())
            if (dt.isStarted())
                result = true;

        return result;
    }

    public void setStarted(boolean started)
    {
        this.started = started;
    }

    public boolean isStarted()
    {
        return started;
    }

    /**
     * Clears both flags on every task. Each setComplete(false) call re-enters
     * reportDownloadCompleteIfReady, which then finds an incomplete task and does nothing, so this
     * reset cannot trigger the completion report again.
     */
    public static void setAllTasksIncomplete()
    {
        for (DownloadTask dt : values()) {
            dt.setStarted(false);
            dt.setComplete(false);
        }
    }

    /**
     * Returns false at the first incomplete constant and returns true only after every constant
     * has been checked and found complete.
     */
    private static boolean tasksAreComplete()
    {
        boolean result = false;
        for (DownloadTask dt : values())
            if (dt.isComplete()) {
                result = true;
            } else {
                return false;
            }

        return result;
    }

    /**
     * Runs after every change to a completion flag. Only when all ten tasks are complete does it
     * end the DATA_UPDATE_FULL event, signal StartupHelper and reset the flags, so a later
     * download starts from a clean state.
     */
    private void reportDownloadCompleteIfReady()
    {
        if (tasksAreComplete()) {
            FlurryUtil.endTimedEvent(FlurryEvent.DATA_UPDATE_FULL);
            StartupHelper.getInstance().setDownloadComplete();
            setAllTasksIncomplete();
        }
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        // Locking on the enum class makes setting the flag and checking all flags one step. If the
        // last two tasks finish on different threads at the same moment, only the second one to
        // take the lock sees all ten complete, so the completion report runs once.
        synchronized (DownloadTask.class) {
            this.complete = complete;
            reportDownloadCompleteIfReady();
        }
    }

    public void start(final Context context)
    {
        // Both the data manager and the service are looked up each time start runs, and every
        // callback below captures them.
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        final FlexMlsService flexMlsService = FlexMlsServiceFactory.instance().getEmissaryApiService();
        switch (this) {
        case GET_FIELD_ORDER:
            setStarted(true);
            // Fetches the server's last-updated time for field order and keeps it under
            // last_modified_field_order. This call has no failure override and does not affect
            // whether the task completes.
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getFieldOrderLastUpdated()) {
                @Override
                protected void doHandleResult(SparkResponseLastUpdated response) {
                    getPreferences().edit().putString("last_modified_field_order", response.getResponseData().getLastUpdated()).apply();
                }
            });

            // params is declared in this first case and only reassigned in later cases, because a
            // switch block shares one scope. Moving this declaration into another case would break
            // the cases after this one.
            Map<String, String> params = new HashMap<String, String>(1);
            // _mls carries the selected MLS ids as one delimited string, the same as every other
            // MLS-scoped request in this switch.
            params.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String,List<Map<String,List<FieldOrderItem>>>>>>(flexMlsService.getFieldOrder(params)) {
                @Override
                protected void doHandleResult(final SparkResponse<Map<String,List<Map<String,List<FieldOrderItem>>>>> response) {
                    // The whole response is turned into JSON and stored on a new thread instead of
                    // the callback thread. setComplete is then called from that thread.
                    new Thread() {
                        @Override
                        public void run() {
                            // A false return from DataManager counts as a storage failure. It
                            // resets all tasks and broadcasts the failure instead of marking this
                            // task complete.
                            if (dataManager.setFieldOrderSparkResponseJson(new Gson().toJson(response))) {
                                setComplete(true);
                            } else {
                                prefStorageFailure(GET_FIELD_ORDER, context);
                            }
                        }
                    }.start();
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        // Only a stored system-info result starts this case.
        case GET_CUSTOM_FIELDS:
            setStarted(true);
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getCustomFieldsLastUpdated()) {
                @Override
                protected void doHandleResult(SparkResponseLastUpdated response) {
                    getPreferences().edit().putString("last_modified_custom_fields", response.getResponseData().getLastUpdated()).apply();
                }
            });

            params = new HashMap<String, String>(1);
            params.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, CustomFieldGroup>>>(flexMlsService.getCustomFields(params)) {
                @Override
                protected void doHandleResult(final SparkResponse<Map<String, CustomFieldGroup>> responseWithMap) {
                    // The field table is cleared on the callback thread before the background
                    // thread writes the new groups.
                    dataManager.deleteTable("field");
                    new Thread() {
                        @Override
                        public void run() {
                            // Only the first entry of Results is read, and an empty Results list
                            // would throw here on the background thread.
                            Map<String, CustomFieldGroup> groupMap = responseWithMap.getResponseData().getResults().get(0);
                            // Custom field groups are stored under the default MLS id, even though
                            // the request named every selected MLS.
                            dataManager.addFieldGroupMap(groupMap, FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId());
                            setComplete(true);
                            // Standard fields start only after the custom groups are stored and
                            // this task is marked complete, so their writes come after the table
                            // was cleared above.
                            GET_STANDARD_FIELDS.start(context);
                        }
                    }.start();
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_STANDARD_FIELDS:
            setStarted(true);
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponseLastUpdated>(flexMlsService.getStandardFieldsLastUpdated()) {
                @Override
                protected void doHandleResult(SparkResponseLastUpdated response) {
                    getPreferences().edit().putString("last_modified_standard_fields", response.getResponseData().getLastUpdated()).apply();
                }
            });

            params = new HashMap<String, String>(1);
            params.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Field>>>(flexMlsService.getStandardFields(params)) {
                @Override
                protected void doHandleResult(final SparkResponse<Map<String, Field>> responseWithMap) {
                    new Thread() {
                        @Override
                        public void run() {
                            // As with custom fields, only the first map in Results is stored.
                            Map<String, Field> fieldMap = responseWithMap.getResponseData().getResults().get(0);
                            dataManager.addFieldMap("", fieldMap, FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId());
                            setComplete(true);
                            // Field order and MLS status both wait for the standard fields, then
                            // run side by side.
                            GET_FIELD_ORDER.start(context);
                            GET_MLS_STATUS.start(context);
                        }
                    }.start();
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_PROPERTY_TYPES:
            setStarted(true);
            params = new HashMap<String, String>(1);
            params.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<PropertyType>>(flexMlsService.getPropertyTypes(params)) {
                @Override
                protected void doHandleResult(final SparkResponse<PropertyType> responseWithPropertyTypes) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Every property type in Results is stored, keyed by the default MLS
                            // id.
                            dataManager.setPropertyTypes(responseWithPropertyTypes.getResponseData().getResults(), dataManager.getDefaultMlsId());
                            setComplete(true);
                        }
                    }.start();
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_SEARCH_TEMPLATES:
            setStarted(true);
            // The stored default search template id is overwritten before the templates are
            // fetched.
            dataManager.setDefaultSearchTemplateId("");
            new TaskDelegateImpl().fetchSearchTemplates(new RetrofitCompletionCallback<List<SearchTemplate>>() {
                @Override
                public void success(final List<SearchTemplate> result) {
                    // success hands the list to a new thread, so the JSON conversion and storage
                    // in onSearchTemplatesRetrieved run off the callback thread.
                    new Thread() {
                        @Override
                        public void run() {
                            onSearchTemplatesRetrieved(result);
                        }
                    }.start();
                }

                @Override
                public void failure(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        // No case in start begins this task. When it succeeds, it starts the portal, system and
        // account tasks, and through them every other task.
        case GET_SESSION_INFO:
            setStarted(true);
            ApiUtil.getInstance().loadSession(new RetrofitCompletionCallback<UserSession>() {
                @Override
                public void success(UserSession result) {
                    new Thread() {
                        @Override
                        public void run() {
                            // After the session loads, a new thread sends the system search info
                            // request. The service is looked up again here instead of reusing
                            // flexMlsService.
                            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SystemSearchInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSystemSearchInfo()) {
                                @Override
                                protected void doHandleResult(SparkResponse<SystemSearchInfo> response) {
                                    SystemSearchInfo info = response.getResponseData().getResults().get(0);
                                    // Portal, system and account tasks start only if the search
                                    // info was stored. A false return ends the whole download
                                    // through the failure broadcast.
                                    if (dataManager.setSystemSearchInfo(info)) {
                                        setComplete(true);
                                        GET_PORTAL_INFO.start(context);
                                        GET_SYSTEM_INFO.start(context);
                                        GET_ACCOUNT_META.start(context);
                                    } else {
                                        prefStorageFailure(GET_SESSION_INFO, context);
                                    }
                                }

                                @Override
                                protected void callFailed(Throwable t) {
                                    handleFailure(context);
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void failure(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_PORTAL_INFO:
            setStarted(true);
            // DataManager fetches and stores the portal info itself. The listener only maps its
            // success flag to completion or to the failure broadcast.
            dataManager.fetchPortalInfo(new CompletionListener() {
                @Override
                public void complete(boolean success) {
                    if (success) {
                        setComplete(true);
                    } else {
                        handleFailure(context);
                    }
                }
            });
            break;

        case GET_ACCOUNT_META:
            setStarted(true);
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountMeta>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccountMeta()) {
                @Override
                protected void doHandleResult(SparkResponse<AccountMeta> response) {
                    // Only the first AccountMeta result is kept, and this task starts no other
                    // task.
                    FlexMlsApplication.getInstance().getDataManager().setAccountMeta(response.getResponseData().getResults().get(0));
                    setComplete(true);
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_SYSTEM_INFO:
            setStarted(true);
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SystemInfo>>(flexMlsService.getSystemInfo()) {
                @Override
                protected void doHandleResult(SparkResponse<SystemInfo> response) {
                    SystemInfo info = response.getResponseData().getResults().get(0);
                    // System info must be stored before templates, property types and custom
                    // fields start. If storage fails, none of them run.
                    if (dataManager.setSystemInfo(info)) {
                        setComplete(true);
                        GET_SEARCH_TEMPLATES.start(context);
                        GET_PROPERTY_TYPES.start(context);
                        GET_CUSTOM_FIELDS.start(context);
                    } else {
                        prefStorageFailure(GET_SYSTEM_INFO, context);
                    }
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        case GET_MLS_STATUS:
            setStarted(true);
            params = new HashMap<String, String>(1);
            params.put("_mls", dataManager.getSelectedMlsIdsAsDelimitedList());
            // Requests just the MlsStatus standard field by its enum constant name, limited to the
            // selected MLS ids.
            String statusName = StandardFieldName.MlsStatus.name();
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Field>>>(flexMlsService.getStandardField(statusName, params)) {
                @Override
                protected void doHandleResult(SparkResponse<Map<String, Field>> response) {
                    // Unlike field order, this response is turned into JSON and stored directly on
                    // the callback thread.
                    if (dataManager.setMlsStatusJson(new Gson().toJson(response))) {
                        setComplete(true);
                    } else {
                        prefStorageFailure(GET_MLS_STATUS, context);
                    }
                }

                @Override
                protected void callFailed(Throwable t) {
                    handleFailure(context);
                }
            });
            break;

        // Every constant has a case above, so this line is reached only if a constant is added
        // without one.
        default:
            throw new RuntimeException();
        }
    }

    /**
     * Runs on the thread started by GET_SEARCH_TEMPLATES. For an empty list, the default template
     * is added to that same list, so the stored JSON always holds at least one template. In both
     * branches the task is then marked complete.
     */
    private void onSearchTemplatesRetrieved(List<SearchTemplate> templates) {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        if (templates.size() == 0) {
            templates.add(SearchTemplate.getDefaultTemplate());
            dataManager.setSearchTemplatesJson(SearchTemplate.toJson(templates));
            setComplete(true);
        } else {
            dataManager.setSearchTemplatesJson(SearchTemplate.toJson(templates));
            setComplete(true);
        }
    }

    /**
     * Storage failures and call failures both end in the same broadcast, so receivers cannot tell
     * them apart.
     */
    private void prefStorageFailure(DownloadTask task, Context context) {
        broadcastFailure(context);
    }

    private void handleFailure(Context context) {
        broadcastFailure(context);
    }

    /**
     * Flags are reset before the broadcast, so afterwards hasStarted returns false and the tasks
     * can be started again. A task already in flight can still set its own complete flag later.
     */
    private void broadcastFailure(Context context) {
        setAllTasksIncomplete();
        Intent intent = new Intent("FULL_DOWNLOAD_FAILURE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * These preferences hold the last-modified timestamps written by the field-order, custom-field
     * and standard-field calls.
     */
    private static SharedPreferences getPreferences() {
        return GeneralUtil.getSharedPreferences();
    }
}
