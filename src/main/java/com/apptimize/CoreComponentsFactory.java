package com.apptimize;

class CoreComponentsFactory extends BaseValueFetcher<TaskRunner> {
    @Override
    public TaskRunner fetch() {
        ContextState eventStore = new ContextState();
        TaskRunner settingsProvider = new TaskRunner(eventStore, new TimerFactory(), new ApptimizeManager(eventStore));
        RemoteLogSink.init(settingsProvider.getLogConfig());

        PreferenceStore.init(settingsProvider);

        return settingsProvider;
    }
}
