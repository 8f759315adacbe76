/*
 * Runs a background polling thread while the app is in the foreground and turns thread stacks into
 * text samples. The constructor subscribes to the state tracker and starts at once if the app is
 * already active. Later start and stop events turn sampling on and off, and stop ends it at
 * shutdown. samplerThread is the only lifecycle state: sampling starts only when it is null, and
 * stopping interrupts the thread and clears it, so repeated calls change nothing.
 * captureMainThreadStack gets the active ids, captureStacks splits all live threads into two
 * ordered maps, and formatStacks renders each map into one string of a StackSample.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Samples thread stacks on a background thread while an activity is in use.
 */
class ThreadStackSampler implements AppStateListener {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Static and reassigned by every constructor call, so the most recently built sampler's runner
     * is the one used.
     */
    static TaskRunner config;
    static final String TAG = ThreadStackSampler.class.getSimpleName();
    /**
     * Orders threads in the captured stack maps.
     */
    private static Comparator<Thread> threadOrder = new ThreadOrderComparator();

    ////////////////////////////////////////////////////////////////////////////////
    //  Sampling lifecycle
    ////////////////////////////////////////////////////////////////////////////////
    private PollingThread samplerThread = null;

    public ThreadStackSampler(TaskRunner taskRunner, final AppStateTracker activityRegistry) {
        ApptimizeLog.logDebug(TAG, STRINGS[0]);
        config = taskRunner;

        // Without a tracker there are no foreground events, so sampling starts immediately.
        if (activityRegistry == null) {
            startSampling();
            if (!Apptimize.debug) {
                return;
            }
        }
        // The listener is registered before isActive is checked, so a start event arriving in
        // between is not lost. The null check in startSampling absorbs the duplicate.
        activityRegistry.addListener(this);
        if (activityRegistry.isActive()) {
            startSampling();
        }
    }

    @Override
    public void onAppStopped() {
        stopSampling();
    }

    @Override
    public void onAppStarted(Activity activity) {
        startSampling();
    }

    /** Stops the sampling for good (ShutdownTask). */
    public void stop() {
        stopSampling();
    }

    private void startSampling() {
        if (samplerThread == null) {
            ApptimizeLog.logDebug(TAG, STRINGS[2]);

            // A new thread is built on every start, because a Java Thread cannot be started twice.
            samplerThread = new PollingThread(this, 5000, null);
            samplerThread.setName(STRINGS[1]);
            samplerThread.start();
        }
    }

    private void stopSampling() {
        if (samplerThread != null) {
            ApptimizeLog.logDebug(TAG, STRINGS[4]);
            // The field is cleared right after the interrupt, so a later start creates a fresh
            // thread without waiting for this one to exit.
            samplerThread.interrupt();
            samplerThread = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Sampling mechanics
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Captures the stacks of all threads, with those that activeThreads names (the main thread) first.
     */
    static StackSample captureMainThreadStack(Callable<Set<Long>> activeThreads) {
        Set<Long> ids;
        try {
            ids = activeThreads.call();
        } catch (Exception e) {
            // A failing callable counts as no active threads, so every stack goes into the second
            // group.
            ids = Collections.emptySet();
        }
        return captureStacks(ids);
    }

    /**
     * Captures the stacks of all threads, split into the threads whose ids are in
     * activeThreads and all others.
     */
    private static StackSample captureStacks(Set<Long> activeThreads) {
        final boolean debug = Apptimize.debug;

        // With no main looper there is no UI thread to add or mark.
        final Thread uiThread = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;
        Map <Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        // Make sure the main thread is in the getAllStackTraces()
        if (uiThread != null && !all.containsKey(uiThread)) {
            // The main thread is added when it is missing, so its stack is always part of the
            // sample.
            all.put(uiThread, uiThread.getStackTrace());
        }
        Map<Thread,StackTraceElement[]> activeStacks = new TreeMap<Thread,StackTraceElement[]>(threadOrder);
        Map<Thread,StackTraceElement[]> inactiveStacks = new TreeMap<Thread,StackTraceElement[]>(threadOrder);
        for (Map.Entry<Thread, StackTraceElement[]> entry : all.entrySet()) {
            // Filter out anything without at least 1 stack element
            if (entry.getValue() != null && entry.getValue().length > 0) {
                // Ids are compared as boxed Longs against the set. With the debug flag on, active
                // threads are also copied into the second map.
                if (activeThreads.contains(entry.getKey().getId())) {
                    activeStacks.put(entry.getKey(), entry.getValue());
                    if (debug) {
                        inactiveStacks.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    inactiveStacks.put(entry.getKey(), entry.getValue());
                }
            }
            // With the debug flag on, the loop stops after the first entry it examines.
            if (debug) {
                break;
            }
        }
        return new StackSample(formatStacks(activeStacks, uiThread), formatStacks(inactiveStacks, uiThread));
    }

    private static String formatStacks(Map<Thread, StackTraceElement[]> stackTraceElementsMap, Thread uiThread) {
        final boolean debug = Apptimize.debug;
        StringBuilder formattedStacks = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraceElementsMap.entrySet()) {
            // Filter out anything without at least 1 stack element
            if (entry.getValue() != null && entry.getValue().length > 0) {
                if (entry.getKey() == uiThread) {
                    formattedStacks.append("");
                }
                formattedStacks.append(describeThread(entry.getKey())).append("").append(formatStackTrace(entry.getValue())).append("");
            }
            if (debug) {
                break;
            }
        }
        return formattedStacks.toString();
    }

    /**
     * takes a string from a thread object to describe it
     * @param thread a Thread to describe
     * @return a String that describes the passed in thread
     */
    private static String describeThread(Thread thread) {
        // Gives the name and state separated by a space, for example "main RUNNABLE".
        return thread.getName() + " " + thread.getState();
    }

    private static String formatStackTrace(StackTraceElement[] elements) {
        final boolean debug = Apptimize.debug;
        if(elements == null || elements.length == 0) {
            return "";
        }
        StringBuilder formattedStack = new StringBuilder();

        for(StackTraceElement element : elements) {
            // The separator goes only between frames, never before the first.
            if (formattedStack.length() > 0) {
                formattedStack.append(STRINGS[3]);
            }
            formattedStack.append(element.toString());
            if (debug) {
                break;
            }
        }
        return formattedStack.toString();
    }

    // Unmasks a string stored XOR-encoded with a repeating five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
