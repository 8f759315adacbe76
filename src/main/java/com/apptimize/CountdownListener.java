package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the keys a {@link SyncResultHandler} still waits for and calls back once: done when the last one is in;
 * failed at the first failure of an {@link LoadMode#INITIAL} load (a {@link LoadMode#FOLLOW_UP} one goes on).
 */
class CountdownListener implements LoadListener {
    final SyncResultHandler handler;
    final AtomicInteger remaining;
    final Callback callback;
    final LoadMode mode;

    CountdownListener(SyncResultHandler handler, AtomicInteger remaining, Callback callback, LoadMode mode) {
        this.handler = handler;
        this.remaining = remaining;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onLoaded(String key) {
        if (remaining.decrementAndGet() == 0) {
            callback.onDone();
        }
    }

    @Override
    public void onFailed(String key) {
        ApptimizeLog.logWarning(ConfigManager.TAG, key);
        if (mode == LoadMode.FOLLOW_UP) {
            onLoaded(key);
        } else if (remaining.getAndSet(-1) > 0) {
            callback.onFailure();
        }
    }
}
