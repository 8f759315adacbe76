package com.apptimize;

/**
 * Hands the snapshot manager's new results to the engine.
 */
class RefreshResultsObserver implements SnapshotListener {
    final ExperimentEngine owner;

    RefreshResultsObserver(ExperimentEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResults(boolean hasPendingChanges, ResultsSnapshot results) {
        owner.updateAfterRefresh(hasPendingChanges, results);
    }
}
