package com.apptimize;

/**
 * Run when another process told this one (through {@link SnapshotManager}'s remote call) that it processed new
 * results: tells this process's listeners that the experiments were processed.
 */
class NotifyExperimentsProcessedTask extends SdkTask {
    final DispatchSetupTask task;

    NotifyExperimentsProcessedTask(DispatchSetupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.getEventSender().notifyExperimentsProcessed();
    }
}
