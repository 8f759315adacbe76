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
}
