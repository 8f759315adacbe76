package com.apptimize;

/**
 * Build switches, off in this build.
 */
public class BuildFlags2 {
    public static boolean enabled;
    public static boolean forceQaLogs;
    public static boolean traceInvocations;
    public static boolean loggingEnabled;
}
