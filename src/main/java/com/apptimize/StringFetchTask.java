package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for DeferredStringFetcher: the anonymous user id, as AnonUserIdTask reads it.
class StringFetchTask extends AnonUserIdTask {
    StringFetchTask(DeferredStringFetcher owner, AtomicReference<String> result) {
        super(result);
    }
}
