package com.apptimize;

class LockCheckTask extends SdkTask {
    final ThreadRunner state;

    LockCheckTask(ThreadRunner state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.checkLock();
    }
}
