package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for StringValueFetcher: the app key the session was set up with (null before setup).
class StringValueTask extends SdkTask {
    private final AtomicReference<String> result;

    StringValueTask(StringValueFetcher owner, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getApiKey());
    }
}
