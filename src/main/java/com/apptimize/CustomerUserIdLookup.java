package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for CustomerUserIdGetter: the customer user id the app set (null before setup).
class CustomerUserIdLookup extends SdkTask {
    private final AtomicReference<String> result;

    CustomerUserIdLookup(CustomerUserIdGetter owner, AtomicReference<String> result) {
        this.result = result;
    }

    CustomerUserIdLookup(AtomicReference<String> result) {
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
