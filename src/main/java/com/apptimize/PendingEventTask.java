/*
 * Carries one pending batch from SnapshotManager's processPending to its handling. The constructor
 * captures the metadata, the snapshot to clear, the batch, the disabled experiment ids and the
 * evaluation context, and run hands them all to the manager's handleEvent before running the
 * follow-up task.
 */
package com.apptimize;

import java.util.Set;

/**
 * Run by {@link SnapshotManager#processPending} once the snapshot filters passed: applies the pending batch's
 * metadata, then runs the caller's follow-up task.
 */
class PendingEventTask extends SdkTask {
    final SnapshotManager manager;
    final MetadataRoot resource;
    final ResultsSnapshot toClear;
    final ConfigTree batch;
    final Set<Long> disabledExperimentIds;
    final EvalContext ctx;
    final SdkTask postProcessTask;

    PendingEventTask(SnapshotManager manager, MetadataRoot resource, ResultsSnapshot toClear, ConfigTree batch,
                     Set<Long> disabledExperimentIds, EvalContext ctx, SdkTask postProcessTask) {
        this.manager = manager;
        this.resource = resource;
        this.toClear = toClear;
        this.batch = batch;
        this.disabledExperimentIds = disabledExperimentIds;
        this.ctx = ctx;
        this.postProcessTask = postProcessTask;
    }

    @Override
    public void run() {
        manager.handleEvent(resource, toClear, batch, disabledExperimentIds, ctx);
        // Runs only after handleEvent returns, so the follow-up sees the batch applied; an
        // exception there skips it.
        postProcessTask.run();
    }
}
