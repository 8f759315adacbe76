package com.apptimize;

/**
 * Tells each of the engine's data listeners that the experiments were processed (see
 * {@link ExperimentEngine#scheduleNotification}).
 */
class DataListenersNotifier implements Runnable {
    final NotifyDataListenersTask task;

    DataListenersNotifier(NotifyDataListenersTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (DataListener listener : task.manager.dataListeners) {
            listener.onDataChanged();
        }
    }
}
