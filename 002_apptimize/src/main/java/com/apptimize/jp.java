package com.apptimize;

/** xz's name for the link session (SessionLifecycle): a() begins it. */
class jp {
    static void a() {
        SessionLifecycle.begin();
    }
}
