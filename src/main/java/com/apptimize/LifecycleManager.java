/*
 * Receives the Application's activity lifecycle callbacks and offers LifecycleListeners and a view
 * callback to other code. create runs a ManagerInitTask through the runner and returns whatever
 * that task left in the reference. The constructor always registers a LifecycleForwarder with the
 * application. On devices where DeviceCompat.isHookable is false it stops there, leaving
 * callbackInstaller null. Otherwise it installs a ViewCallbackInstaller, and if an activity can
 * already be found it posts a ReplayActivityStartTask for it asynchronously.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public container of Lifecycle.
 */
public class LifecycleManager implements LifecycleHost {

    private static final String TAG = LifecycleManager.class.getSimpleName();
    List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();
    private ViewCallbackInstaller callbackInstaller;

    /**
     * Returns null when the application context is not an Application, after a forced warning.
     */
    public static LifecycleManager create(Context context, ThreadRunner runner) {
        // Activities will only be observed from the application context.
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            final AtomicReference<LifecycleManager> ref = new AtomicReference<LifecycleManager>();
            runner.runNow(new ManagerInitTask(appContext, context, runner, ref));
            // If the task set nothing before runNow returned, this is null.
            return ref.get();
        } else {
            ApptimizeLog.logForcedWarning(TAG, STRINGS[1]);
        }
        return null;
    }

    LifecycleManager(Application application, ClassLoader classLoader,
                     ThreadRunner runner) {
        final LifecycleForwarder forwarder = new LifecycleForwarder(this, null);
        // Registered before the hookable check, so lifecycle forwarding works even where view
        // hooks are unavailable.
        application.registerActivityLifecycleCallbacks(forwarder);
        if (!DeviceCompat.isHookable()) {
            ApptimizeLog.logWarning(TAG, String.format(STRINGS[0]));
            // Returning here leaves callbackInstaller null, which setCallback checks for.
            return;
        }
        this.callbackInstaller = new ViewCallbackInstaller(classLoader);
        if (AppUtils.isAvailable(application)) {
            Activity activity = AppUtils.findActivity(application);
            if (activity != null) {
                // Posted asynchronously, so the found activity is handed on after the constructor
                // has returned.
                runner.postAsync(new ReplayActivityStartTask(this, forwarder, activity));
            }
        }
    }

    @Override
    public synchronized void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setCallback(ViewListener callback) {
        // No installer exists on non-hookable devices, so the callback is silently dropped.
        if (callbackInstaller != null) {
            callbackInstaller.setCallback(callback);
        }
    }

    /**
     * Warning texts: index 0 for a non-hookable device, index 1 for a context that is not an
     * Application.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // XOR every character with a repeating five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
}
