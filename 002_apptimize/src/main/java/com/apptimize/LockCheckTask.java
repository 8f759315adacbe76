package com.apptimize;

class LockCheckTask extends Task2 {
    final AppState state;

    LockCheckTask(AppState state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.checkLock();
    }
}
