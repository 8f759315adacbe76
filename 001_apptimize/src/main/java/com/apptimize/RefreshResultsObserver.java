package com.apptimize;

/**
 * Hands the snapshot manager's new results to the engine.
 */
class RefreshResultsObserver implements SnapshotListener {
    final ExperimentManager3 owner;

    RefreshResultsObserver(ExperimentManager3 owner) {
        this.owner = owner;
    }

    @Override
    public void onResults(boolean hasPendingChanges, ConfigSnapshot2 results) {
        owner.updateAfterRefresh(hasPendingChanges, results);
    }
}
