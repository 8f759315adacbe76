package com.apptimize;

class CoreComponentsFactory extends BaseValueFetcher<SdkContext> {
    @Override
    public SdkContext fetch() {
        ContextState eventStore = new ContextState();
        SdkContext settingsProvider = new SdkContext(eventStore, new TimerFactory(), new ApptimizeManager(eventStore));
        RemoteLogSink.init(settingsProvider.getLogConfig());

        PreferenceStore.init(settingsProvider);

        return settingsProvider;
    }
}
