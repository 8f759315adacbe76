package com.apptimize;

/**
 * Build-time switches that the code tests on its own paths; they keep their defaults.
 */
class BuildFlags {
    static boolean enabled;
    static boolean debug;
    static int debugFlag;
    static int flag;
    static int mode;
    /** Whether a failed drawable property is logged like any other failed property. */
    static boolean reportDrawableErrors;
    static boolean forceQaLogs;
    static boolean traceInvocations;
    static boolean loggingEnabled;

    /** A variable or test name as the log messages quote it. */
    static String formatName(String name) {
        return "'" + name + "'";
    }
}
