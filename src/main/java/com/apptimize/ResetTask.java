package com.apptimize;

class ResetTask extends SdkTask {
    final FlushTimerTask timer;

    ResetTask(FlushTimerTask timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        synchronized (this) {
            timer.settingsManager.timerTask = null;
            timer.settingsManager.scheduleFlush();
        }
    }
}
