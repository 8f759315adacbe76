package com.apptimize;

class LockCheckTask extends SdkTask {
    final ThreadRunner runner;

    LockCheckTask(ThreadRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        this.runner.checkLock();
    }
}
