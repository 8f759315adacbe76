package com.apptimize;

/**
 * The completion of an experiments refresh: logs why the refresh ran, when a reason is given.
 */
class RefreshDoneTask extends SdkTask {
    final ExperimentEngine owner;
    final String reason;

    RefreshDoneTask(ExperimentEngine owner, String reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (reason != null) {
            ApptimizeLog.logVerbose(ExperimentEngine.logTag, reason);
        }
    }
}
