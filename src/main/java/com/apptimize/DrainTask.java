package com.apptimize;

/** Posted to the looper: runs the work queued for the main thread. */
class DrainTask extends SdkTask {
    final ThreadRunner runner;

    DrainTask(ThreadRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.drainRunQueue();
    }
}
