package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors app state on Android by attaching to activity lifecycle callbacks.
 */
public class AppStateMonitor implements AppStateTracker
{
    private static final String logTag;
    private static final String[] logMessages;
    private final StateCache stateCache;
    private List<ActivityEventDispatcher> listeners;
    private ScheduledTask timer;
    private Set<Activity> activities;
    private LifecycleState state;

    static
    {
        // Decodes the obfuscated string table.
        String[] encoded = { "", "" };
        logMessages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char key;
                switch(i % 5)
                {
                    case 0:
                        key = '\\';
                        break;
                    case 1:
                        key = '\u0004';
                        break;
                    case 2:
                        key = '\u0071';
                        break;
                    case 3:
                        key = '\u005a';
                        break;
                    default:
                        key = 'o';
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            logMessages[n] = new String(
                    chars
            ).intern();
        }

        logTag = AppStateMonitor.class.getSimpleName();
    }

    public AppStateMonitor(LifecycleHost lifecycleHost, TaskRunner taskRunner, final StateCache stateCache)
    {
        listeners = new CopyOnWriteArrayList<ActivityEventDispatcher>();
        activities = Collections.<Activity>newSetFromMap(new WeakHashMap<Activity, Boolean>());
        timer = taskRunner.getTimerFactory().createWorker(new BackgroundTimeoutTask(this));
        state = LifecycleState.STOPPED;
        this.stateCache = stateCache;
        if (lifecycleHost != null)
        {
            lifecycleHost.addListener(new ActivityTrackingCallbacks(this, null));
        }
    }

    @Override
    public void addListener(AppStateListener delegate)
    {
        listeners.add(new ActivityEventDispatcher(stateCache, delegate));
    }

    @Override
    public synchronized boolean isActive()
    {
        return state != LifecycleState.STOPPED;
    }

    final void finishStopping()
    {
        boolean shouldDispatch = false;
        synchronized (this)
        {
            if (state == LifecycleState.STOPPING)
            {
                state = LifecycleState.STOPPED;
                shouldDispatch = true;
            }
        }

        if (shouldDispatch)
        {
            for (AppStateListener listener : listeners)
            {
                listener.onAppStopped();
            }
        }
    }

    private synchronized void scheduleBackground()
    {
        if ((state == LifecycleState.STOPPING || state == LifecycleState.STOPPED))
        {
            ApptimizeLog.logWarning(logTag, logMessages[0]);
            return;
        }
        state = LifecycleState.STOPPING;
        timer.schedule(600);
    }

    private void dispatchActivityStarted(Activity activity)
    {
        boolean shouldDispatch = false;
        synchronized (this)
        {
            switch (state)
            {
                case STARTED:
                    ApptimizeLog.logWarning(logTag, logMessages[1]);
                    break;
                case STOPPING:
                    // The pending stop is dropped without notifying listeners
                    state = LifecycleState.STARTED;
                    break;
                case STOPPED:
                    state = LifecycleState.STARTED;
                    shouldDispatch = true;
                    break;
            }
        }

        if (shouldDispatch)
        {
            for (AppStateListener listener : listeners)
            {
                listener.onAppStarted(activity);
            }
        }
    }

    final void trackActivity(Activity activity)
    {
        boolean firstActivity;
        synchronized (this) {
            firstActivity = activities.isEmpty();
            activities.add(activity);
        }

        if (firstActivity) {
            dispatchActivityStarted(activity);
        }
    }

    final void untrackActivity(Activity activity)
    {
        boolean lastActivity;
        synchronized (this) {
            if (!activities.contains(activity)) {
                return;
            }
            activities.remove(activity);
            lastActivity = activities.isEmpty();
        }

        if (lastActivity) {
            scheduleBackground();
        }
    }
}
