package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Carries the calls made on a {@link PersistedState} object to the app's other processes, with the version they lead to,
 * and announces its version (see {@link MethodRegistrar}).
 */
class EventSender {
    private final PersistedState target;
    private final ApptimizeManager manager;
    private final String name;
    final Map<String, Method> methods;

    EventSender(PersistedState target, ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.target = target;
        this.manager = manager;
        this.name = name;
        this.methods = methods;
    }

    /** Sends a call made on this process to the others. */
    void sendCall(String method, long version, Object... args) {
        manager.forwardCall(name, method, versionOf(version), args);
    }

    /** Announces the object's version, so that processes out of step reload. */
    void sendVersion(long version) {
        manager.announceChecksum(name, versionOf(version));
    }

    /** The state changed as a whole: it is saved, and the save ends by announcing the version. */
    void sendState(long version) {
        target.scheduleSave();
    }

    private static ValueSupplier<Long> versionOf(final long version) {
        return new ValueSupplier<Long>() {
            @Override
            public Long get() {
                return version;
            }
        };
    }
}
