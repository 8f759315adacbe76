package com.apptimize;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeLog {

    static final String TAG = ApptimizeLog.class.getSimpleName();
    public static int flag = 0;

    private static ApptimizeOptions.LogLevel minimumLevel = ApptimizeOptions.LogLevel.VERBOSE;
    private static AtomicReference<Apptimize.LogMonitor> monitorRef = new AtomicReference<Apptimize.LogMonitor>(null);
    private static boolean monitorConsumes = false;

    public static void setMinimumLevel(ApptimizeOptions.LogLevel level) {
        minimumLevel = level;
    }

    public static void setLogMonitor(Apptimize.LogMonitor monitor, boolean consumesLogs) {
        monitorRef.set(monitor);
        monitorConsumes = consumesLogs && monitor != null;
    }

    public static boolean forceLogs = false;

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /** Log context at a debugging level. */
    public static void logDebug(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg);
    }

    /** Log exception at a debugging level. */
    public static void logDebug(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg, tr);
    }

    /** Log context at an error level. */
    public static void logError(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg);
    }

    /** Log exception at an error level. */
    public static void logError(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg, tr);
    }

    /** Log context at an info level. */
    public static void logInfo(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg);
    }

    /** Log exception at an info level. */
    public static void logInfo(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg, tr);
    }

    /** Log context at a verbose level. */
    public static void logVerbose(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg);
    }

    /** Log exception at a verbose level. */
    public static void logVerbose(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg, tr);
    }

    /** Log context at a warning level. */
    public static void logWarning(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg);
    }

    /** Log exception at a warning level. */
    public static void logWarning(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg, tr);
    }

    /** Allow this debug message to print even if the current SDK has logs disabled. */
    public static void logForcedDebug(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, msg);
    }

    /** Allow this error message to print even if the current SDK has logs disabled. */
    public static void logForcedError(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg);
    }

    /** Allow this error message to print even if the current SDK has logs disabled. */
    public static void logForcedError(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg, tr);
    }

    /** Allow this info message to print even if the current SDK has logs disabled. */
    public static void logForcedInfo(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg);
    }

    /** Allow this info message to print even if the current SDK has logs disabled. */
    public static void logForcedInfo(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg, tr);
    }

    /** Allow this verbose message to print even if the current SDK has logs disabled. */
    public static void logForcedVerbose(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, msg);
    }

    /** Allow this warning message to print even if the current SDK has logs disabled. */
    public static void logForcedWarning(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg);
    }

    /** Allow this warning message to print even if the current SDK has logs disabled. */
    public static void logForcedWarning(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg, tr);
    }

    /** Log context at a debugging level. */
    public static void logLocalDebug(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg);
    }

    /** Log exception at a debugging level. */
    public static void logLocalDebug(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg, tr);
    }

    /** Log context at an error level. */
    public static void logLocalError(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg);
    }

    /** Log exception at an error level. */
    public static void logLocalError(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg, tr);
    }

    /** Log context at an info level. */
    public static void logLocalInfo(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg);
    }

    /** Log exception at an info level. */
    public static void logLocalInfo(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg, tr);
    }

    /** Log context at a warning level. */
    public static void logLocalWarning(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg);
    }

    /** Log exception at a warning level. */
    public static void logLocalWarning(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg, tr);
    }

    /** Allow this debug message to print even if the current SDK has logs disabled. */
    public static void logForcedDebugLocal(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, msg);
    }

    /** Allow this error message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalError(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg);
    }

    /** Allow this error message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalError(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg, tr);
    }

    /** Allow this info message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalInfo(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.INFO, true, true, tag, msg);
    }

    /** Allow this verbose message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalVerbose(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, msg);
    }

    /** Allow this warning message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalWarning(String tag, String msg) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg);
    }

    /** Allow this warning message to print even if the current SDK has logs disabled. */
    public static void logForcedLocalWarning(String tag, String msg, Throwable tr) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg, tr);
    }

    private static boolean dispatchToMonitor(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable) {
        Apptimize.LogMonitor monitor = monitorRef.get();
        if (monitor == null) {
            return false;
        }
        monitor.log(level, tag, msg, throwable);
        return monitorConsumes;
    }

    private static void logInternal(ApptimizeOptions.LogLevel level, boolean forced, boolean skipRemote, String tag, String msg) {
        if (!forceLogs) {
            if (!forced) return;
            tag = messages[2];
        }
        if (! skipRemote)
            RemoteLogSink.log(level.getTag(), tag, msg, null);
        if ((!forceLogs) && (level.ordinal() < minimumLevel.ordinal())) {
            return;
        }
        if (dispatchToMonitor(level, tag, msg, null)) return;
        switch (level) {
            case DEBUG:
                Log.d(tag, messages[4] + msg);
                break;
            case ERROR:
                Log.e(tag, messages[5] + msg);
                break;
            case INFO:
                Log.i(tag, messages[3] + msg);
                break;
            case VERBOSE:
                Log.v(tag, messages[1] + msg);
                break;
            case WARNING:
                Log.w(tag, messages[0] + msg);
                break;
            default:
                break;
        }
    }

    private static void logInternal(ApptimizeOptions.LogLevel level, boolean forced, boolean skipRemote, String tag, String msg, Throwable throwable) {
        if (!forceLogs) {
            if (!forced) return;
            tag = messages[7];
        }
        if (DeviceCompat.hasActiveCalls() && !forceLogs) {
            throwable = trimStackTrace(throwable);
        }
        if (! skipRemote)
            RemoteLogSink.log(level.getTag(), tag, msg, throwable);
        if ((!forceLogs) && (level.ordinal() < minimumLevel.ordinal())) {
            return;
        }
        if (dispatchToMonitor(level, tag, msg, throwable)) return;
        switch (level) {
            case DEBUG:
                Log.d(tag, messages[11] + msg, throwable);
                break;
            case ERROR:
                Log.e(tag, messages[10] + msg, throwable);
                break;
            case INFO:
                Log.i(tag, messages[9] + msg, throwable);
                break;
            case VERBOSE:
                Log.v(tag, messages[8] + msg, throwable);
                break;
            case WARNING:
                Log.w(tag, messages[6] + msg, throwable);
                break;
            default:
                break;
        }
    }

    /** Copies the throwable chain, keeping only the top stack frame of each. */
    private static Throwable trimStackTrace(Throwable throwable) {
        if (throwable == null)
            return null;
        Throwable copy = new Throwable(throwable.getMessage(), trimStackTrace(throwable.getCause()));
        if (throwable.getStackTrace().length == 0)
            copy.setStackTrace(new StackTraceElement[0]);
        else
            copy.setStackTrace(new StackTraceElement[] {throwable.getStackTrace()[0]});
        return copy;
    }

    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
