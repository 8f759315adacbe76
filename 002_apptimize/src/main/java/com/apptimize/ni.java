package com.apptimize;

/** The SDK context as xz takes it: the TaskRunner with the metadata reload source (c()); b() is the cross-process manager. */
class ni extends TaskRunner {
    private final jw featureSource;

    ni(ContextState store, TimerFactory context, ApptimizeManager logger, jw featureSource) {
        super(store, context, logger);
        this.featureSource = featureSource;
    }

    jw c() {
        return featureSource;
    }

    ApptimizeManager b() {
        return getLogger();
    }
}
