/*
 * Tracks whether the app has any live activity and tells registered listeners when the app starts
 * and stops. When a host is given, the constructor registers a TrackerLifecycleListener built on
 * this tracker with it. trackActivity and untrackActivity keep a weak set of activities. The first
 * activity added to an empty set moves the state to STARTED, and removing the last one moves it to
 * STOPPING and schedules stopTimer 600 ms later. finishStopping completes the stop only if no
 * resume came in meanwhile. The state and the set are guarded by the instance lock, but listeners
 * are always called after it is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements AppStateTracker {

    private static final String TAG = ForegroundTracker.class.getSimpleName();
    private final StateCache stateCache;
    /**
     * Copy-on-write, so notification loops can iterate while addListener runs on another thread;
     * each listener is wrapped in an ActivityEventDispatcher sharing stateCache.
     */
    private List<ActivityEventDispatcher> listeners;

    private Set<Activity> activities;
    private ScheduledTask stopTimer;
    private LifecycleState state;

    public ForegroundTracker(LifecycleHost host, TaskRunner taskRunner,
                             StateCache stateCache) {
        listeners = new CopyOnWriteArrayList<ActivityEventDispatcher>();
        // Backed by a WeakHashMap, so an activity that is no longer strongly reachable leaves the
        // set even without an untrack call.
        activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        // One worker is created here and rescheduled on each stop request.
        stopTimer = taskRunner.getTimerFactory().createWorker(new StopTask(this));
        // Starting in STOPPED makes the first tracked activity produce onAppStarted.
        state = LifecycleState.STOPPED;
        this.stateCache = stateCache;
        if (host != null) {
            host.addListener(new TrackerLifecycleListener(this, null));
        }
    }

    @Override
    public void addListener(AppStateListener listener) {
        listeners.add(new ActivityEventDispatcher(stateCache, listener));
    }

    @Override
    public synchronized boolean isActive() {
        // STOPPING counts as active, so during the 600 ms grace period the app is still reported
        // active.
        return state != LifecycleState.STOPPED;
    }

    /**
     * Does nothing unless the state is still STOPPING, so a resume within the delay cancels the
     * stop notification.
     */
    final void finishStopping() {
        boolean notify = false;
        synchronized (this) {
            if (state == LifecycleState.STOPPING) {
                state = LifecycleState.STOPPED;
                notify = true;
            }
        }
        if (notify) {
            for (AppStateListener listener : listeners) {
                listener.onAppStopped();
            }
        }
    }

    private synchronized void scheduleStop() {
        // A repeated stop request is logged and ignored, so the timer is not rescheduled and the
        // delay is not extended.
        if (state == LifecycleState.STOPPING || state == LifecycleState.STOPPED) {
            ApptimizeLog.logForcedWarning(TAG, STRINGS[0]);
            return;
        }
        state = LifecycleState.STOPPING;
        stopTimer.schedule(600L);
    }

    /**
     * Only STOPPED to STARTED notifies listeners; a resume while STARTED just logs a warning.
     */
    private void dispatchResumed(Activity activity) {
        boolean notify = false;
        synchronized (this) {
            switch (state) {
                case STARTED:
                    ApptimizeLog.logForcedWarning(TAG, STRINGS[1]);
                    break;
                case STOPPING:
                    // The pending stop is dropped without notifying listeners
                    state = LifecycleState.STARTED;
                    break;
                case STOPPED:
                    state = LifecycleState.STARTED;
                    notify = true;
                    break;
            }
        }
        if (notify) {
            for (AppStateListener listener : listeners) {
                listener.onAppStarted(activity);
            }
        }
    }

    final void trackActivity(Activity activity) {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = activities.isEmpty();
            // Adding an activity already in the set leaves it unchanged, and wasEmpty is false, so
            // nothing is dispatched.
            activities.add(activity);
        }
        if (wasEmpty) {
            dispatchResumed(activity);
        }
    }

    final void untrackActivity(Activity activity) {
        boolean isEmpty;
        synchronized (this) {
            // Untracking an unknown or already collected activity returns before any stop is
            // scheduled.
            if (!activities.contains(activity)) {
                return;
            }
            activities.remove(activity);
            isEmpty = activities.isEmpty();
        }
        if (isEmpty) {
            scheduleStop();
        }
    }

    /**
     * Log messages: index 0 for a repeated stop, index 1 for a resume while started; built once by
     * the static block below.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // XOR every character with a repeating five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

}
