package com.apptimize;

class DispatchSetupTask extends Task2 {
    final SnapshotManager manager;

    DispatchSetupTask(SnapshotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskExecutor.execute(SnapshotManager.LOG_TAG, new SetupRunnable(this));
    }
}
