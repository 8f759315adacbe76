package com.apptimize;

/** Switches that the code tests on its own paths; they keep their defaults. */
class DebugFlags {
    static int loopBreak;
    static boolean stopEarly;
}
