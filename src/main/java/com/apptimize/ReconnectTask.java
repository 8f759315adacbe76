/*
 * Clears the settings manager's pending timer task, then asks it to reconnect if needed.
 */
package com.apptimize;

class ReconnectTask extends SdkTask {
    final RetryTimerTask timer;

    ReconnectTask(RetryTimerTask timer) {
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
