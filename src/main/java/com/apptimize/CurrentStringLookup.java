package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for CurrentStringGetter: the customer user id the app set (null before setup).
class CurrentStringLookup extends SdkTask {
    private final AtomicReference<String> result;

    CurrentStringLookup(CurrentStringGetter owner, AtomicReference<String> result) {
        this.result = result;
    }

    CurrentStringLookup(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getCustomerUserId());
    }
}
