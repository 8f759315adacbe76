package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A replicated object registered with the {@link ApptimizeManager} under a name: its calls are sent to the
 * app's other processes, which replay them and compare the resulting state checksums.
 */
public class Action {
    static final String TAG = Action.class.getSimpleName();

    final ReplicatedObject target;
    final ApptimizeManager manager;
    final String name;
    private final Map<String, Method> methods;
    private final UidTracker tracker;

    Action(ReplicatedObject target, ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.target = target;
        this.manager = manager;
        this.name = name;
        this.methods = methods;
        this.tracker = new UidTracker(target);
    }

    /** Sends a call made on this process to the others. */
    public void call(String method, ValueSupplier<Long> checksum, Object[] args) {
        manager.forwardCall(name, method, checksum, args);
    }

    /** Sends a call made on this process to all processes at once. */
    public void callNow(String method, ValueSupplier<Long> checksum, Object[] args) {
        manager.forwardCallNow(name, method, checksum, args);
    }

    /** Announces this object's state checksum, so that processes out of step reload. */
    public void syncNow(ValueSupplier<Long> checksum) {
        manager.announceChecksum(name, checksum);
    }

    /** Has the object save its state; the save ends by announcing the new checksum. */
    public void scheduleSync(ValueSupplier<Long> checksum) {
        target.scheduleSave();
    }

    /** Replays a call received from another process and answers the resulting checksum. */
    long replayCall(String method, Object[] args) {
        Method m = methods.get(method);
        if (m == null) {
            ApptimizeLog.logError(TAG, name + "." + method);
        } else {
            try {
                m.invoke(target, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                ApptimizeLog.logError(TAG, name + "." + method, e);
            }
        }
        synchronized (tracker) {
            tracker.update();
            return tracker.getUid();
        }
    }

    UidTracker getTracker() {
        return tracker;
    }

    /** Reloads the object's state from storage. */
    void reload() {
        target.reload();
        tracker.update();
    }
}
