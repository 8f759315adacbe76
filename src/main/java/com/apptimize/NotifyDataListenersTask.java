/*
 * Queues a DataListenersNotifier on TaskExecutor under the engine's log tag, so listeners are
 * notified there and not inline.
 */
package com.apptimize;

class NotifyDataListenersTask extends SdkTask {
    final ExperimentEngine manager;

    NotifyDataListenersTask(ExperimentEngine manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ExperimentEngine.logTag, new DataListenersNotifier(this));
    }
}
