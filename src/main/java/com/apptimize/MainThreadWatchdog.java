/*
 * Owns at most one polling thread that watches the main thread, kept in an atomic reference so
 * start and stop can race without two threads running. start builds a new thread and launches it
 * only if the slot was empty. stop clears the slot, then cancels and interrupts the old thread.
 * The constructor and both paths only log locally besides that.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class MainThreadWatchdog
{
    static final String logTag;
    static final Set<String> tags;
    private final TaskRunner environment;

    private AtomicReference<PollingThread> thread = new AtomicReference<>(null);
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        logTag = MainThreadWatchdog.class.getSimpleName();
        tags = new DefaultTags();
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, and interns the
     * result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public MainThreadWatchdog(TaskRunner environment) {
        this.environment = environment;
        ApptimizeLog.logLocalDebug(logTag, MainThreadWatchdog.strings[1]);
    }

    public void start()
    {
        startThread();
    }

    public void stop()
    {
        stopThread();
    }

    private void startThread() {
        // An existing thread only logs an error here. The compare-and-set below then refuses to
        // replace it, so the new thread is dropped without being started.
        if (thread.get() != null) {
            ApptimizeLog.logError(logTag, MainThreadWatchdog.strings[4]);
        }
        PollingThread newThread = new PollingThread(this, 20000, environment, null);
        if (thread.compareAndSet(null, newThread)) {
            ApptimizeLog.logLocalDebug(logTag, MainThreadWatchdog.strings[3]);
            newThread.setName(MainThreadWatchdog.strings[2]);
            newThread.start();
        }
    }

    private void stopThread()
    {
        // getAndSet empties the slot first, so a second stop finds null and does nothing, and a
        // later start can install a fresh thread.
        PollingThread old = thread.getAndSet(null);
        if (old != null) {
            ApptimizeLog.logLocalDebug(logTag, MainThreadWatchdog.strings[0]);
            old.cancel();
            old.interrupt();
        }
    }
}
