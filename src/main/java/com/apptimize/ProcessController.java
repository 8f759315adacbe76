package com.apptimize;

/**
 * The owner of an EnvironmentUpdateTask: it holds the checksum tracker of a replicated object, which the task has
 * re-read while the cross-process manager is active; null while there is none.
 */
class ProcessController {
    volatile UidTracker uidTracker;
}
