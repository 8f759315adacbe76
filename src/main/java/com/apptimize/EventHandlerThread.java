/*
 * A HandlerThread named with EventLog's tag that keeps its event queue.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

class EventHandlerThread extends HandlerThread {
    final EventQueue queue;

    EventHandlerThread(EventQueue queue) {
        super(EventLog.TAG);
        this.queue = queue;
    }

    /**
     * getLooper waits for a started thread's looper; before start it returns null.
     */
    Looper waitForLooper() {
        return getLooper();
    }
}
