/*
 * Clears two DeviceCompat flags on class load; invokeResetAndStart runs the GC check and then sets
 * active.
 */
package com.apptimize;

class LogState {
    static {
        DeviceCompat.ready = false;
        DeviceCompat.active = false;
    }

    private LogState() {
    }

    private static void resetAndStart(String str) {
        DeviceCompat.runGcIfNeeded();
        DeviceCompat.active = true;
    }

    static void invokeResetAndStart(String str) {
        resetAndStart(str);
    }
}
