package com.apptimize;

class LockCheckTask extends Task2 {
    final ThreadRunner state;

    LockCheckTask(ThreadRunner state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.checkLock();
    }
}
