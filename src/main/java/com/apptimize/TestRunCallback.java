package com.apptimize;

// Tells the app's test-run listener, on the main thread, that a test ran (and whether this run enrolled the user).
class TestRunCallback extends SdkTask {
    final ExperimentEngine manager;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunCallback(ExperimentEngine manager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onTestRun(testInfo, firstRun);
    }
}
