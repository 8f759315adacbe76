package com.apptimize;

class ResetTask extends Task2 {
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
