package com.apptimize;

import java.util.Set;

/**
 * Run by {@link SnapshotManager#processPending} once the snapshot filters passed: applies the pending batch's
 * metadata, then runs the caller's follow-up task.
 */
class PendingEventTask extends Task2 {
    final SnapshotManager manager;
    final VariantParser resource;
    final ConfigSnapshot2 toClear;
    final ConfigTree batch;
    final Set<Long> disabledExperimentIds;
    final EvalContext ctx;
    final Task2 postProcessTask;

    PendingEventTask(SnapshotManager manager, VariantParser resource, ConfigSnapshot2 toClear, ConfigTree batch,
                     Set<Long> disabledExperimentIds, EvalContext ctx, Task2 postProcessTask) {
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
        postProcessTask.run();
    }
}
