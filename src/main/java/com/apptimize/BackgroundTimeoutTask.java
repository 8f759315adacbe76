/*
 * Runs on the SDK executor and calls finishStopping on the AppStateMonitor it was created with.
 */
package com.apptimize;

class BackgroundTimeoutTask extends SdkTask {
    final AppStateMonitor monitor;

    BackgroundTimeoutTask(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.finishStopping();
    }
}
