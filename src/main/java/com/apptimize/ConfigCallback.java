package com.apptimize;

import java.util.List;

/**
 * Runs once the resources of the editor's path entries are loaded: unless another change set replaced the one
 * that was current when they were requested, the entries become the change set and every tracked root applies it.
 */
class ConfigCallback extends SdkTask {
    final ViewTracker outer;
    final Integer id;
    final List<PathEntry> conditions;

    ConfigCallback(ViewTracker outer, Integer id, List<PathEntry> conditions) {
        this.outer = outer;
        this.id = id;
        this.conditions = conditions;
    }

    @Override
    public void run() {
        Integer current = outer.changeSet.firstKey();
        if (current == null ? id != null : !current.equals(id)) {
            return;
        }
        outer.changeSet.addBatch(conditions);
        outer.executor.scheduleNow(new ReapplyChangeSetTask(outer));
    }
}
