package com.apptimize;

/**
 * The live dashboard session: the link it runs on, and whether the dashboard has said it is ready.
 */
class SessionLifecycle {
    private static DashboardLink link;
    private static boolean begun;

    static synchronized void start(DashboardLink dispatcher) {
        link = dispatcher;
        begun = false;
    }

    static synchronized void begin() {
        begun = link != null;
    }

    static synchronized void stop() {
        link = null;
        begun = false;
    }
}
