package com.apptimize;

/** Handed to the background executor by the watchdog; counts that the executor ran it. */
class BackgroundPing extends SdkTask {
    private final PollingThread thread;

    BackgroundPing(PollingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        PollingThread.setRevision(thread, PollingThread.getRevision(thread) + 1);
    }
}
