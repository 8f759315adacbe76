package com.apptimize;

/**
 * Run by {@link SnapshotManager#processPending} after it reloaded its snapshot from storage: runs the caller's
 * follow-up task once the snapshot filters passed.
 */
class SnapshotReloadTask extends Task2 {
    final SnapshotManager manager;
    final Task2 postProcessTask;

    SnapshotReloadTask(SnapshotManager manager, Task2 postProcessTask) {
        this.manager = manager;
        this.postProcessTask = postProcessTask;
    }

    @Override
    public void run() {
        postProcessTask.run();
    }
}
