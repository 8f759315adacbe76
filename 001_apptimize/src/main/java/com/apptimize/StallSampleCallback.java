package com.apptimize;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

/** Names the threads whose stacks the watchdog looks at on a stall: the main thread. */
class StallSampleCallback implements Callable<Set<Long>> {
    private final PollingThread thread;

    StallSampleCallback(PollingThread thread) {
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
