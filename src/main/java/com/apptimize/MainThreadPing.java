package com.apptimize;

/** Posted to the main thread by the watchdog; counts that the main thread ran it. */
class MainThreadPing extends SdkTask {
    private final PollingThread thread;

    MainThreadPing(PollingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        PollingThread.setMainThreadPings(thread, PollingThread.getMainThreadPings(thread) + 1);
    }
}
