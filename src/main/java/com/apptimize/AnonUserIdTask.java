package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for AnonUserIdFetcher: the anonymous user id the library made for this install (null before setup).
class AnonUserIdTask extends SdkTask {
    private final AtomicReference<String> result;

    AnonUserIdTask(AnonUserIdFetcher owner, AtomicReference<String> result) {
        this.result = result;
    }

    AnonUserIdTask(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getIdentifier());
    }
}
