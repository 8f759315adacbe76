package com.apptimize;

import java.util.Arrays;

/**
 * The resource loader's debug log of its waits and loads ({@link UriLoadTracker}); a timed entry gives the
 * milliseconds since the start it is handed.
 */
final class LoadLog {
    private final String tag;

    LoadLog(String tag) {
        this.tag = tag;
    }

    void log(String message, Object... args) {
        ApptimizeLog.logDebug(tag, message + Arrays.deepToString(args));
    }

    void log(String message, long startTime, Object[] args) {
        ApptimizeLog.logDebug(tag, message + (System.currentTimeMillis() - startTime) + Arrays.deepToString(args));
    }
}
