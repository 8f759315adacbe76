package com.apptimize;

class ResetTask extends SdkTask {
    final RetryTimerTask timer;

    ResetTask(RetryTimerTask timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        synchronized (this) {
            timer.settingsManager.timerTask = null;
            timer.settingsManager.reconnectIfNeeded();
        }
    }
}
