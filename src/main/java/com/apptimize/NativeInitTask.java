/*
 * Calls a reflected static native initialization method and stores the Boolean it returns in a
 * shared AtomicBoolean. The call receives the device API level, start and end addresses for three
 * libraries, callback and logger names, the target SDK version, five offsets from UnsafeOffsets
 * and a QA-logging switch. The two reflection failures it catches are logged, with a stack trace,
 * through the initializer environment's manager, and the result is then set to false.
 */
package com.apptimize;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

class NativeInitTask extends SdkTask {
    /**
     * Log messages: index 0 is used when the native method throws, and index 1 when it is not
     * accessible.
     */
    private static final String[] initMessages = {
            decode(""),
            decode("")
    };
    final NativeInitializer initializer;
    final Method initNative;
    /**
     * Start and end addresses come in pairs, one pair per library, and are passed through
     * unchanged in this order.
     */
    final long libArtStart;
    final long libArtEnd;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    /**
     * The logger object is passed to the native side along with the class name and method name
     * that follow.
     */
    final Object nativeLogger;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    /**
     * This is distinct from Build.VERSION.SDK_INT, which run reads at call time and passes first.
     */
    final int targetSdkVersion;
    final UnsafeOffsets unsafeOffsets;
    final boolean enableQALogs;
    /**
     * Output slot shared with the caller; run sets it once the call returns or one of the two
     * caught exceptions is handled.
     */
    final AtomicBoolean result;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5; for example, index 4 uses 37 and index 5 uses 8.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    NativeInitTask(NativeInitializer initializer,
                   Method initNative,
                   long libArtStart,
                   long libArtEnd,
                   long libArtCompilerStart,
                   long libArtCompilerEnd,
                   long libCrashReportStart,
                   long libCrashReportEnd,
                   String callbackClassName,
                   String callbackMethodName,
                   Object nativeLogger,
                   String nativeLoggerClassName,
                   String nativeLoggerMethodName,
                   int targetSdkVersion,
                   UnsafeOffsets unsafeOffsets,
                   boolean enableQALogs,
                   AtomicBoolean result) {
        if (SdkTask.debugMode)
            MethodInterceptor.enabled = !MethodInterceptor.enabled;
        this.initializer = initializer;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLogger = nativeLogger;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        this.result = result;
    }

    @Override
    public void run() {
        // It starts as false, so either caught exception reports failure.
        boolean initSucceeded = false;

        try {
            // The receiver is null because the method is static. The argument order must match the
            // target method's parameters exactly. Only the two reflection exceptions are caught,
            // so an IllegalArgumentException or a null return that fails unboxing propagates and
            // leaves result unset.
            initSucceeded = (Boolean) initNative.invoke(null, // (null = static api)
                    Build.VERSION.SDK_INT,
                    libArtStart,
                    libArtEnd,
                    libArtCompilerStart,
                    libArtCompilerEnd,
                    libCrashReportStart,
                    libCrashReportEnd,
                    callbackClassName,
                    callbackMethodName,
                    nativeLogger,
                    nativeLoggerClassName,
                    nativeLoggerMethodName,
                    targetSdkVersion,
                    unsafeOffsets.artOffset,
                    unsafeOffsets.artCompilerOffset,
                    unsafeOffsets.crashReportOffset,
                    unsafeOffsets.fieldOffset,
                    unsafeOffsets.pointerOffset,
                    enableQALogs);
        }
        catch (IllegalAccessException ex) {
            // Raised when reflection may not call the method.
            initializer.environment.getManager().log(
                    NativeInitializer.TAG,
                    initMessages[1],
                    GeneralUtils.stackTraceToString(ex));
        }
        catch (InvocationTargetException ex) {
            // Wraps any exception thrown inside the invoked method.
            initializer.environment.getManager().log(
                    NativeInitializer.TAG,
                    initMessages[0],
                    GeneralUtils.stackTraceToString(ex));
        }

        result.set(initSucceeded);
    }

}
