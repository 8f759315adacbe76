package com.apptimize;

/**
 * xz's name for the log (ApptimizeLog). The levels follow EventManager's twin lines; k and b have no twin line
 * and log at debug and info.
 */
class nt {
    static void a(String tag, String msg) {
        ApptimizeLog.logDebug(tag, msg);
    }

    static void b(String tag, String msg) {
        ApptimizeLog.logInfo(tag, msg);
    }

    static void d(String tag, String msg) {
        ApptimizeLog.logWarning(tag, msg);
    }

    static void d(String tag, String msg, Throwable tr) {
        ApptimizeLog.logWarning(tag, msg, tr);
    }

    static void e(String tag, String msg) {
        ApptimizeLog.logError(tag, msg);
    }

    static void e(String tag, String msg, Throwable tr) {
        ApptimizeLog.logError(tag, msg, tr);
    }

    static void f(String tag, String msg) {
        ApptimizeLog.logError(tag, msg);
    }

    static void j(String tag, String msg) {
        ApptimizeLog.logInfo(tag, msg);
    }

    static void k(String tag, String msg) {
        ApptimizeLog.logDebug(tag, msg);
    }

    static void m(String tag, String msg, Throwable tr) {
        ApptimizeLog.logError(tag, msg, tr);
    }

    static void r(String tag, String msg) {
        ApptimizeLog.logVerbose(tag, msg);
    }
}
