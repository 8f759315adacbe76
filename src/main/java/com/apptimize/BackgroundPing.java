package com.apptimize;

/** Handed to the background executor by the watchdog; counts that the executor ran it. */
class BackgroundPing extends SdkTask {
    private final PollingThread thread;

    BackgroundPing(PollingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        PollingThread.setBackgroundPings(thread, PollingThread.getBackgroundPings(thread) + 1);
    }
}
