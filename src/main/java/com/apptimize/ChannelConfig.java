package com.apptimize;

/** The SDK context as the editor channel takes it: the TaskRunner with the metadata reload source. */
class ChannelConfig extends TaskRunner {
    private final FeatureSource featureSource;

    ChannelConfig(ContextState store, TimerFactory timerFactory, ApptimizeManager manager, FeatureSource featureSource) {
        super(store, timerFactory, manager);
        this.featureSource = featureSource;
    }

    FeatureSource getFeatureSource() {
        return featureSource;
    }
}
