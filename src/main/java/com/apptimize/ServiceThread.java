package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one thread of this process on which the service's hub handles its messages.
 */
class ServiceThread {
    private static ServiceThread instance;

    private final HandlerThread thread;

    private ServiceThread() {
        thread = new HandlerThread(ServiceThread.class.getSimpleName());
        thread.start();
    }

    static synchronized ServiceThread obtain() {
        if (instance == null) {
            instance = new ServiceThread();
        }
        return instance;
    }

    long getId() {
        return thread.getId();
    }

    Looper getServiceLooper() {
        return thread.getLooper();
    }
}
