/*
 * Runs a watchdog thread that checks whether the main thread and a single-thread executor still
 * respond. Each round it snapshots two volatile ping counters, posts one task to the main looper
 * and one to the executor, waits out the interval, and compares the counters again. The counters
 * change only through the static setters at the end. If either counter is unchanged, it captures
 * the main thread's stack, picks a reason, posts one stall report and exits. Interrupting the
 * thread, as cancel does, ends the loop, and Apptimize.controlFlag limits it to a single pass.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class PollingThread extends Thread {
    private final int intervalMs;
    final ThreadStackSampler owner;
    /**
     * This is null without a main looper, and run then returns before logging anything.
     */
    private final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    private final SdkTask postTask = new MainThreadPing(this);
    private final SdkTask pollTask = new BackgroundPing(this);
    /**
     * These are volatile so that values written from other threads are seen by the polling loop.
     */
    private volatile int mainThreadPings = 0;
    private volatile int backgroundPings = 0;
    private static final String[] strings;

    static {
        // Each entry is XOR-decoded with a five-value repeating key.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[15];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private PollingThread(ThreadStackSampler owner, int intervalMs) {
        this.owner = owner;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        // When true, the wait makes one sleep, the debugger exit is skipped, the background-only
        // reason is never chosen, and the outer loop runs once.
        boolean alternate = Apptimize.controlFlag;
        if (mainHandler == null) {
            return;
        }
        ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[10]);
        while (!isInterrupted()) {
            // The values are taken before posting, so an equal value after the wait shows the
            // matching task did not update its counter.
            int mainThreadPings = this.mainThreadPings;
            int backgroundPings = this.backgroundPings;
            ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[2]);
            mainHandler.post(postTask);
            ExecutorHolder.singleThread.execute(pollTask);
            int remaining = this.intervalMs;
            int sleepMs;
            // With a sample listener and a positive sample interval, the wait is split into steps
            // of that length; an interval of 5000 with a sample interval of 1000 gives five
            // sleeps, each followed by a stack sample.
            if (DebugSettings.sampleListener != null && DebugSettings.sampleIntervalMs > 0) {
                sleepMs = DebugSettings.sampleIntervalMs;
            } else {
                sleepMs = this.intervalMs;
            }
            // Wait out the interval in steps, sampling the stack after each step when sampling is enabled.
            while (remaining > 0 && !isInterrupted()) {
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    // Sleeping cleared the interrupt flag; set it again so that the outer loop ends.
                    interrupt();
                    if (!alternate) {
                        break;
                    }
                }
                if (DebugSettings.sampleListener != null && DebugSettings.sampleIntervalMs > 0) {
                    StackSample sample = ThreadStackSampler.captureMainThreadStack(new IntervalSampleCallback(this));
                    DebugSettings.recordSample(sample.summary + "" + sample.trace);
                }
                // remaining may drop below zero when sleepMs does not divide the interval; the
                // loop still ends.
                remaining -= sleepMs;
                if (alternate) {
                    break;
                }
            }
            if (isInterrupted()) {
                break;
            }
            // With a debugger attached and alternate off, the thread exits before comparing
            // counters, so no stall is reported.
            if (Debug.isDebuggerConnected() && !alternate) {
                break;
            }
            ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[9] + this.mainThreadPings + strings[7] + mainThreadPings);
            ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[3] + this.backgroundPings + strings[0] + backgroundPings);
            // A counter that did not move means its task did not run within the interval.
            if (this.mainThreadPings == mainThreadPings || this.backgroundPings == backgroundPings) {
                StackSample sample = ThreadStackSampler.captureMainThreadStack(new StallSampleCallback(this));
                String reason;
                // A stalled background executor picks strings[8]; otherwise the reason depends on
                // whether the stack summary contains strings[1].
                if (this.backgroundPings == backgroundPings && !alternate) {
                    reason = strings[8];
                } else if (sample.summary.contains(strings[1])) {
                    reason = strings[12];
                } else {
                    reason = strings[6];
                }
                String stack = sample.summary + "" + sample.trace;
                // The report goes to the store's REPORTING queue, and the loop then stops, so each
                // thread reports at most one stall.
                ThreadStackSampler.config.getStore().post(EventType.REPORTING, new StallReportTask(this, reason, stack));
                ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[5] + reason);
                ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[14] + stack);
                ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[11] + sample.summary);
                ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[13] + sample.trace);
                break;
            }
            if (alternate) {
                break;
            }
        }
        ApptimizeLog.logVerbose(ThreadStackSampler.TAG, strings[4]);
    }

    PollingThread(ThreadStackSampler owner, int intervalMs, SamplerMarker samplerMarker) {
        this(owner, intervalMs);
    }

    /**
     * No owner is kept; a non-null runner replaces the static ThreadStackSampler.config, which all
     * instances share.
     */
    PollingThread(MainThreadWatchdog watchdog, int intervalMs, TaskRunner runner, SamplerMarker samplerMarker) {
        this(null, intervalMs);
        if (runner != null) {
            ThreadStackSampler.config = runner;
        }
    }

    /** Ends the watchdog: it stops at its next check. */
    void cancel() {
        interrupt();
    }

    /**
     * Each setter returns the stored value, so setMainThreadPings(t, getMainThreadPings(t) + 1)
     * both bumps and yields the new count.
     */
    static int setMainThreadPings(PollingThread thread, int mainThreadPings) {
        thread.mainThreadPings = mainThreadPings;
        return mainThreadPings;
    }

    static int getMainThreadPings(PollingThread thread) {
        return thread.mainThreadPings;
    }

    static int setBackgroundPings(PollingThread thread, int backgroundPings) {
        thread.backgroundPings = backgroundPings;
        return backgroundPings;
    }

    static int getBackgroundPings(PollingThread thread) {
        return thread.backgroundPings;
    }
}
