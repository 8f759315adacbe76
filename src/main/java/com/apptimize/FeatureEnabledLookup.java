package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Runs on the SDK thread for FeatureEnabledGetter and DeferredBooleanFetcher: whether the feature flag is on (off when unknown).
class FeatureEnabledLookup extends SdkTask {
    private final String name;
    private final AtomicBoolean result;

    FeatureEnabledLookup(FeatureEnabledGetter owner, AtomicBoolean result) {
        this.name = owner.name;
        this.result = result;
    }

    FeatureEnabledLookup(DeferredBooleanFetcher owner, AtomicBoolean result) {
        this.name = owner.name;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(Boolean.TRUE.equals(session.getExperimentStore().getFeatureFlags().get(name)));
    }
}
