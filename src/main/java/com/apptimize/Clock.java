package com.apptimize;

import android.os.SystemClock;

/** Time source of the timers: a monotonic clock for intervals and the wall clock for timestamps. */
public class Clock {
    public long monotonicTime() {
        return SystemClock.elapsedRealtime();
    }

    public long wallTime() {
        return System.currentTimeMillis();
    }

    /** The monotonic time at which the wall clock showed the given timestamp. */
    public long fromTimestamp(Long timestamp) {
        return monotonicTime() - (wallTime() - timestamp);
    }
}
