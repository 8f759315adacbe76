/*
 * Tracks whether the app is visible with a small state machine kept under the object's lock. The
 * first tracked activity moves INITIAL or BACKGROUND to RESUMED. scheduleBackground moves RESUMED
 * to FOREGROUND, a pending background, and arms a timer running an EnterBackgroundTask for this
 * tracker; enterBackground then turns a still-FOREGROUND state into BACKGROUND. A resume while the
 * timer is pending puts the state back to RESUMED, so the late timer changes nothing. Listeners
 * are called only after the lock is released, and the last broadcast kind and its activity are
 * kept so addListener can replay them to a newcomer.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maintains a consistent view of the app's foreground state.
 */
public class AppVisibilityTracker implements Listenable, ForegroundCallbacks {
    /**
     * Unmasked by decode at class load: indexes 0 and 1 are the method and class names
     * hasMatchingStackFrame compares, 2 and 3 the warnings for a repeated resume and a repeated
     * background request.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };

    private static final String logTag = AppVisibilityTracker.class.getSimpleName();

    private final TaskRunner taskRunner;
    private final StateCache stateCache;
    /**
     * Copy-on-write so the broadcast loops, which run outside the lock, can iterate while
     * listeners are added or removed.
     */
    List<GuardedLifecycleListener> listeners = new CopyOnWriteArrayList<GuardedLifecycleListener>();

    public static int instanceCount = 0;

    /**
     * State and scheduler are set before the adapter is registered, so a callback made during
     * registration finds them ready; with a null host nothing here feeds lifecycle events.
     */
    public AppVisibilityTracker(LifecycleHost lifecycle, TaskRunner taskRunner, final StateCache stateCache) {
        int flag = instanceCount;

        this.stateCache = stateCache;
        this.taskRunner = taskRunner;
        scheduler = taskRunner.getTimerFactory().createWorker(new EnterBackgroundTask(this));

        this.state = ForegroundState.INITIAL;

        if (lifecycle != null) {
            lifecycle.addListener(new LifecycleAdapter(this, null));
        }

        if (flag != 0) {
            FlowCounter.count++;
        }
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index mod 5, so characters 0, 5, 10 and so on share one key;
            // XOR with the same key undoes itself.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Registering a listener replays the most recent lifecycle event to it.
     *
     * @param listener Listener to be called on lifecycle changes.
     */
    @Override
    public Task addListener(AppVisibilityListener listener) {
        // The raw listener gets the replay, but the list holds a GuardedLifecycleListener wrapping
        // it, and the returned removal task is built on that wrapper.
        dispatchToListener(listener);
        GuardedLifecycleListener result = new GuardedLifecycleListener(this.stateCache, listener);
        listeners.add(result);
        return new ListenerRemovalTask(this, result);
    }

    private void dispatchToListener(AppVisibilityListener listener) {
        int flag = instanceCount;
        // Nothing is replayed before the first resume (the reference holds null) or once the
        // activity has been garbage-collected.
        Activity current = currentActivity.get();

        if (current != null) {
            // Cases only fall through while instanceCount is set.
            switch (source) {
                case RESUMED_FROM_BACKGROUND:
                    listener.onReturnedToForeground(current);
                    if (flag == 0) {
                        return;
                    }
                // As a source, FOREGROUND marks the last broadcast as a background event set by
                // enterBackground, so the replay is onBackgrounded.
                case FOREGROUND:
                    listener.onBackgrounded();
                    if (flag == 0) {
                        return;
                    }
                case RESUMED:
                    listener.onActivityResumed(current);
                    break;
                default:
                    break;
            }
        }
    }

    private ScheduledTask scheduler;

    /**
     * Guarded by this; FOREGROUND means a move to the background is pending on the timer.
     */
    private ForegroundState state;

    // Which lifecycle event was broadcast last.
    private ForegroundSource source = ForegroundSource.NONE;

    private void onActivityResumed(Activity activity) {
        int flag = instanceCount;
        boolean didChange = false;
        boolean fromBackground = false;

        synchronized (this) {
            // Cases only fall through while instanceCount is set.
            switch (this.state) {
                case RESUMED:
                    ApptimizeLog.logLocalWarning(logTag, strings[2]);
                    if (flag == 0) {
                        break;
                    }
                case FOREGROUND:
                    this.state = ForegroundState.RESUMED;
                    if (flag == 0) {
                        break;
                    }
                case BACKGROUND:
                    fromBackground = true;
                    this.state = ForegroundState.RESUMED;
                    didChange = true;
                    if (flag == 0) {
                        break;
                    }
                case INITIAL:
                    this.state = ForegroundState.RESUMED;
                    didChange = true;
                    break;
                default:
                    break;
            }
        }

        // Outside sync
        if (didChange) {
            // Recorded before the loop, so a listener added while it runs replays this event.
            source = fromBackground ? ForegroundSource.RESUMED_FROM_BACKGROUND : ForegroundSource.RESUMED;

            // Held weakly so the tracker does not keep a finished activity alive.
            this.currentActivity = new WeakReference<Activity>(activity);

            for (AppVisibilityListener listener : listeners) {
                // From the background each listener gets onReturnedToForeground and the continue
                // skips onActivityResumed; a plain resume gets onActivityResumed only.
                if (fromBackground) {
                    listener.onReturnedToForeground(activity);
                    if (flag == 0) {
                        continue;
                    }
                }
                listener.onActivityResumed(activity);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Only a state still at FOREGROUND becomes BACKGROUND, so a timer firing after a resume, or a
     * second time, changes and broadcasts nothing.
     */
    final void enterBackground() {
        int flag = instanceCount;
        boolean didChange = false;
        synchronized (this) {
            // The pending state is FOREGROUND; the timer moves it to BACKGROUND.
            if (this.state == ForegroundState.FOREGROUND) {
                didChange = true;
                state = ForegroundState.BACKGROUND;
                if (flag != 0) {
                    didChange = false;
                }
            }
        }

        // Outside sync
        if (didChange) {
            // currentActivity is left as is, so replaying this event later needs the last resumed
            // activity still alive.
            source = ForegroundSource.FOREGROUND;
            for (AppVisibilityListener listener : listeners) {
                listener.onBackgrounded();
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Moves to the background state, either at once or after a 600 ms delay.
     */
    synchronized void scheduleBackground(boolean skipwait) {
        // A request while one is pending, or after backgrounding, is logged and ignored, leaving
        // the armed timer alone; INITIAL and RESUMED go on.
        if (this.state == ForegroundState.BACKGROUND || this.state == ForegroundState.FOREGROUND) {
            ApptimizeLog.logForcedWarning(logTag, strings[3]);
            return;
        }
        // Still in the foreground until the timer fires (onActivityResumed reads FOREGROUND as pending).
        state = ForegroundState.FOREGROUND;
        // Without skipwait the delay is 600 ms: a pause at 0 ms and a resume at 300 ms restore
        // RESUMED first, so no background is broadcast.
        if (skipwait) {
            scheduler.schedule(0L);
            if (instanceCount == 0) {
                return;
            }
        }
        scheduler.schedule(600L);
    }

    /**
     * Activity seen on the last resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Records a started activity; the first one resumes the app.
     *
     * @param activity Currently active activity.
     */
    void trackActivity(Activity activity) {
        boolean wasEmpty = false;
        synchronized (this) {
            // Only adding to an empty set counts as a resume; a second started activity, or the
            // same one again, is just added. The broadcast runs after the lock is released.
            wasEmpty = resumedActivities.isEmpty();
            resumedActivities.add(activity);
        }

        if (wasEmpty) {
            onActivityResumed(activity);
        }
    }

    /**
     * Set of tracked activities.
     *
     * Initially empty.
     */
    Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Weak keys, as for resumedActivities, so a garbage-collected activity drops out; both sets
     * share this object's lock with the state.
     */
    private Set<Activity> pausedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * @param activity Activity paused.
     */
    final synchronized void removePausedActivity(Activity activity) {
        pausedActivities.remove(activity);
    }

    synchronized void addPausedActivity(Activity activity) {
        pausedActivities.add(activity);
    }

    final boolean hasMatchingStackFrame() {
        int flag = instanceCount;
        // Scans the calling thread's stack for a frame with class strings[1] and method
        // strings[0]; with instanceCount at 0 every frame is checked, otherwise only the first.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(strings[1]) && frame.getMethodName().equals(strings[0])) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }
}
