package com.apptimize;

/** xz's name for the source of tracked events (ExperimentManager3): a() adds a listener. */
interface l9 {
    void addEventListener(TestEventListener listener);

    default void a(ln listener) {
        addEventListener(listener);
    }
}
