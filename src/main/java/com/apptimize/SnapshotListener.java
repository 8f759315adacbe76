package com.apptimize;

/**
 * Observer of {@link SnapshotManager}: told of each new set of results.
 */
interface SnapshotListener {
    void onResults(boolean hasPendingChanges, ResultsSnapshot results);
}
