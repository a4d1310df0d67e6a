package com.rentalio.flexmls;

import com.rentalio.flexmls.api.BaseCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs Retrofit calls through their callbacks and keeps the ones in flight, so that they can all
 * be canceled at once (after a user change).
 */
public class CallExecutor {

    private static CallExecutor instance;

    private final Set<BaseCallback<?>> calls = new LinkedHashSet<>();

    public static synchronized CallExecutor getInstance() {
        if (instance == null) {
            instance = new CallExecutor();
        }
        return instance;
    }

    public void executeCall(BaseCallback<?> callback) {
        synchronized (calls) {
            calls.add(callback);
        }
        callback.execute();
    }

    public void removeCall(BaseCallback<?> callback) {
        synchronized (calls) {
            calls.remove(callback);
        }
    }

    public void cancelCalls() {
        ArrayList<BaseCallback<?>> inFlight;
        synchronized (calls) {
            inFlight = new ArrayList<>(calls);
            calls.clear();
        }
        for (BaseCallback<?> callback : inFlight) {
            callback.cancel();
        }
    }
}
