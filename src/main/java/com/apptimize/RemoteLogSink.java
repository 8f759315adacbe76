package com.apptimize;

/**
 * Hands the library's log lines on to the remote log destination given at start-up. Without one, lines stay local.
 */
public class RemoteLogSink {
    private static volatile LogSink sink;

    public static void init(LogSink destination) {
        sink = destination;
    }

    public static void log(String level, String tag, String msg, Throwable throwable) {
        LogSink destination = sink;
        if (destination == null || destination.isSuppressed()) {
            return;
        }
        destination.log(level, tag, new Object[]{msg, throwable});
    }
}
