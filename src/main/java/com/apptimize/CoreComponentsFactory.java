/*
 * Builds the core TaskRunner around one ContextState that it shares with its ApptimizeManager,
 * then initializes RemoteLogSink and PreferenceStore from that runner before returning it.
 */
package com.apptimize;

class CoreComponentsFactory extends BaseValueFetcher<TaskRunner> {
    @Override
    public TaskRunner fetch() {
        ContextState eventStore = new ContextState();
        TaskRunner taskRunner = new TaskRunner(eventStore, new TimerFactory(), new ApptimizeManager(eventStore));
        RemoteLogSink.init(taskRunner.getLogConfig());

        PreferenceStore.init(taskRunner);

        return taskRunner;
    }
}
