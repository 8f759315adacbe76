package com.apptimize;

/**
 * Hands a change of the pending count to the engine.
 */
class PendingCountCallback {
    final ExperimentManager3 owner;

    PendingCountCallback(ExperimentManager3 owner) {
        this.owner = owner;
    }

    void onCountChanged(Integer count) {
        owner.adjustPendingCount(count);
    }
}
