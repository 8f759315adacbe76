package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for EventDataFetcher and VariantMapProvider: the details of each active variant, by variant id.
class EventDataTask extends SdkTask {
    private final AtomicReference<Map<Long, Map<String, Object>>> result;

    EventDataTask(EventDataFetcher owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.result = result;
    }

    EventDataTask(VariantMapProvider owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getVariantDetails());
    }
}
