/*
 * Keeps a static reference to itself that is set in onCreate, so getInstance returns null until
 * the application has been created. It owns a single DataManager, which clearDataManager replaces
 * wholesale, and a LocationHelper built on the application context. It holds the main activity
 * only through a weak reference, so the application does not keep that activity alive.
 */
package com.rentalio.flexmls;

import android.app.Application;
import android.content.Context;

import com.rentalio.flexmls.api.DataManager;

import java.lang.ref.WeakReference;

/**
 * The application: holds the data manager, the live main activity and the location helper.
 */
public class FlexMlsApplication extends Application {

    private static FlexMlsApplication instance;

    private DataManager dataManager;
    private WeakReference<MainActivity> mainActivity = new WeakReference<>(null);
    private LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataManager = new DataManager(this);
        locationHelper = new LocationHelper(this);
    }

    public static FlexMlsApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Drops all cached user data, after a logout, a user change or a full download.
     */
    public void clearDataManager() {
        dataManager.clear();
        // Code that kept the old instance still holds the cleared one; it must call getDataManager
        // again to see the new one.
        dataManager = new DataManager(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity.get();
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    public boolean mainActivityIsValid() {
        MainActivity activity = getMainActivity();
        // False when no activity was set, when it has been garbage-collected, or when it is
        // finishing or destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }
}
