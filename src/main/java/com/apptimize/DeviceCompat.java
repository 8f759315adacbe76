package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the SDK's native method-hook engine (a native library that is not part of this project).
 * The engine never loads here: initialization reports failure, no method can be hooked and no hooked call
 * is ever active, so the callers take their no-hook paths. The network probe and calls to a method's original body
 * do real work.
 */
public class DeviceCompat {
    static volatile boolean ready;
    static volatile boolean active;
    static String apiKey;

    private static Context context;

    /** Loads the native engine; it is not available, so this answers false. */
    static boolean initialize(Context ctx, Object state, boolean enableQALogs) {
        context = ctx.getApplicationContext();
        return false;
    }

    static void start() {
    }

    static void setup(Object state, Context ctx, Object settings) {
        context = ctx.getApplicationContext();
    }

    static boolean isVerbose() {
        return false;
    }

    static boolean isActive() {
        return active;
    }

    static boolean isSyncReady() {
        return ready;
    }

    static void runGcIfNeeded() {
    }

    /** Hooks a method; without the engine nothing is hooked. */
    static void addHook(Method method, Object handler) {
    }

    static boolean isHookable() {
        return false;
    }

    static boolean isLoadedAndActive() {
        return false;
    }

    static boolean isStarted() {
        return false;
    }

    static void stopManager() {
    }

    static boolean hasActiveCalls() {
        return false;
    }

    /** Calls a hooked method's original body; as nothing is hooked, that is the method itself. */
    static Object invokeOriginal(Object thisObj, Method method, Object result, Object[] args) {
        try {
            return method.invoke(thisObj, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** ObjectInvoker's target from hooked code: runs the hooked method's body with as many of the passed arguments as it takes. */
    static Object invokeHook(Object thisObj, Method method, Object... args) {
        return invokeOriginal(thisObj, method, null, java.util.Arrays.copyOf(args, method.getParameterTypes().length));
    }

    static boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
