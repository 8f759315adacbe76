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

    /** A variable or test name as the log messages quote it. */
    static String formatName(String name) {
        return "'" + name + "'";
    }
}
