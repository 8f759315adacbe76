package com.apptimize;

/**
 * The base of every unit of work that the library runs on its threads, timers and executors.
 * The statics are flags that the code flips or tests on its own paths; they stay at their defaults.
 */
public abstract class SdkTask implements Runnable {
    static boolean flowEnabled;
    static boolean debug;
    static boolean debugMode;
    static boolean enabled;
    static boolean flipped;
    static boolean inverted;
    static int counter;
    static int flag;

    @Override
    public abstract void run();

    public String getDescription() {
        return getClass().getName();
    }
}
