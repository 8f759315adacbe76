package com.apptimize;

class DispatchSetupTask extends Task2 {
    final SnapshotManager manager;

    DispatchSetupTask(SnapshotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(SnapshotManager.LOG_TAG, new SetupRunnable(this));
    }
}
