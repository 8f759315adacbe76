package com.apptimize;

/**
 * A destination for log lines outside the device.
 */
public interface LogSink {
    void log(String level, Object context, Object[] args);

    boolean isSuppressed();
}
