/*
 * Task that forwards both listeners, the variant id and the firstRun flag to the engine's
 * notifyRunListeners when run, so listener notification can be queued and run later on the
 * executing thread.
 */
package com.apptimize;

class TestRunNotifier extends SdkTask {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final Apptimize.OnTestRunListener testRunListener;
    final Long variantId;
    final boolean firstRun;
    final ExperimentEngine outer;

    TestRunNotifier(ExperimentEngine outer, Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Long variantId, boolean firstRun) {
        this.outer = outer;
        this.experimentRunListener = experimentRunListener;
        this.testRunListener = testRunListener;
        this.variantId = variantId;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        outer.notifyRunListeners(experimentRunListener, testRunListener, variantId, firstRun);
    }
}
