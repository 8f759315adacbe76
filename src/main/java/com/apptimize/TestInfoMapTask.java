package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for TestInfoMapFetcher and TestInfoMapProvider: the test info of each active test, by test name.
class TestInfoMapTask extends SdkTask {
    private final AtomicReference<Map<String, ApptimizeTestInfo>> result;

    TestInfoMapTask(TestInfoMapFetcher owner, AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.result = result;
    }

    TestInfoMapTask(TestInfoMapProvider owner, AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getTestInfo());
    }
}
