package com.apptimize;

/**
 * Run by {@link SnapshotManager#processPending} after it reloaded its snapshot from storage: runs the caller's
 * follow-up task once the snapshot filters passed.
 */
class SnapshotReloadTask extends SdkTask {
    final SnapshotManager manager;
    final SdkTask postProcessTask;

    SnapshotReloadTask(SnapshotManager manager, SdkTask postProcessTask) {
        this.manager = manager;
        this.postProcessTask = postProcessTask;
    }

    @Override
    public void run() {
        postProcessTask.run();
    }
}
