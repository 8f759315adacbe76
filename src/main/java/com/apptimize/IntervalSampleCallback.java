package com.apptimize;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

/** Names the threads whose stacks the watchdog looks at on each sampling step: the main thread. */
class IntervalSampleCallback implements Callable<Set<Long>> {
    private final PollingThread thread;

    IntervalSampleCallback(PollingThread thread) {
        this.thread = thread;
    }

    @Override
    public Set<Long> call() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return Collections.emptySet();
        }
        return Collections.singleton(looper.getThread().getId());
    }
}
