package com.apptimize;

/**
 * Why {@link SnapshotManager}'s snapshot changed: computed in this process, or received from another one.
 */
enum ChangeReason {
    LOCAL,
    REMOTE
}
