package com.apptimize;

/** Debug-only settings of the watchdog: when a listener is set, the main thread's stack is sampled every interval. */
class DebugSettings {
    interface SampleListener {
        void onSample(String sample);
    }

    static volatile SampleListener sampleListener;
    static volatile int sampleIntervalMs;

    static void recordSample(String sample) {
        SampleListener listener = sampleListener;
        if (listener != null) {
            listener.onSample(sample);
        }
    }
}
