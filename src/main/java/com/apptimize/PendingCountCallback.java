package com.apptimize;

/**
 * Hands a change of the pending count to the engine.
 */
class PendingCountCallback {
    final ExperimentEngine owner;

    PendingCountCallback(ExperimentEngine owner) {
        this.owner = owner;
    }

    void onCountChanged(Integer count) {
        owner.adjustPendingCount(count);
    }
}
