package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lifecycle source for Android before API 14, which has no activity lifecycle callbacks. Stand-in: the hook into
 * the framework's activity internals is not part of this build, so only the activities handed to attach and to
 * the pending events (ActivityCallback, ActivityLifecycleListener) are reported to the listeners, as running.
 */
class ActivityWatcher implements LifecycleHost {
    private final ClassLoader classLoader;
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();
    private final ViewCallbackInstaller installer;
    private Activity current;

    ActivityWatcher(ClassLoader classLoader) {
        this.classLoader = classLoader;
        this.installer = new ViewCallbackInstaller(classLoader);
    }

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setCallback(ViewListener callback) {
        installer.setCallback(callback);
    }

    @Override
    public void attach(Activity activity) {
        registerActivity(activity);
        refreshActivity(activity);
    }

    /** Reports a newly seen activity as created and started. */
    synchronized void registerActivity(Activity activity) {
        if (activity == current) {
            return;
        }
        current = activity;
        for (LifecycleListener listener : listeners) {
            listener.activityCreated(activity);
            listener.activityStarted(activity);
        }
    }

    /** Reports the current activity as resumed. */
    void refreshActivity(Activity activity) {
        if (activity != current) {
            return;
        }
        for (LifecycleListener listener : listeners) {
            listener.activityResumed(activity);
        }
    }

    void handleActivity(Activity activity) {
        registerActivity(activity);
        refreshActivity(activity);
    }
}
