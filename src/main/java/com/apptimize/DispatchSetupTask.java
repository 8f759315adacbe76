/*
 * When run, submits a NotifyExperimentsProcessedTask built around this task to TaskExecutor, under
 * the snapshot manager's log tag.
 */
package com.apptimize;

class DispatchSetupTask extends SdkTask {
    final SnapshotManager manager;

    DispatchSetupTask(SnapshotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskExecutor.execute(SnapshotManager.LOG_TAG, new NotifyExperimentsProcessedTask(this));
    }
}
