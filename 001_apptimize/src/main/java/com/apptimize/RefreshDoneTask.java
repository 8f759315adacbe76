package com.apptimize;

/**
 * The completion of an experiments refresh: logs why the refresh ran, when a reason is given.
 */
class RefreshDoneTask extends Task2 {
    final ExperimentManager3 owner;
    final String reason;

    RefreshDoneTask(ExperimentManager3 owner, String reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (reason != null) {
            ApptimizeLog.logVerbose(ExperimentManager3.logTag, reason);
        }
    }
}
