package com.apptimize;

import java.util.TimerTask;

/**
 * Runs every second while the debug log is set up: counts the tick and writes the session info.
 */
class DebugLogTimerTask extends TimerTask {
    @Override
    public void run() {
        DebugLog.tickCount++;
        DebugLog.sendSessionInfo();
    }
}
