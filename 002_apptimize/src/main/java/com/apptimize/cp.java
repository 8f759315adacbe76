package com.apptimize;

/** xz's name for the debug log (DebugLog): a() logs a message with the current stack. */
class cp {
    static void a(String message) {
        DebugLog.logStackTrace(message);
    }
}
