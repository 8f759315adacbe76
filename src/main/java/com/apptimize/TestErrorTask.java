package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for TestErrorFetcher and DeferredTestErrorFetcher: runs the code-block test's enrolled variant (or its baseline) and keeps the RuntimeException it threw.
class TestErrorTask extends SdkTask {
    private final ApptimizeTest test;
    private final String testName;
    private final AtomicReference<RuntimeException> result;

    TestErrorTask(TestErrorFetcher owner, AtomicReference<RuntimeException> result) {
        this.test = owner.test;
        this.testName = owner.testName;
        this.result = result;
    }

    TestErrorTask(DeferredTestErrorFetcher owner, AtomicReference<RuntimeException> result) {
        this.test = owner.test;
        this.testName = owner.testName;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            // not started, so no metadata: the baseline runs
            result.set(ApptimizeSession.invokeTest(test, null, testName, null));
            return;
        }
        result.set(session.runTest(testName, test));
    }
}
