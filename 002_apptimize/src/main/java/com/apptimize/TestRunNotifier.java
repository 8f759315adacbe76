package com.apptimize;

class TestRunNotifier extends Task2 {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final Apptimize.OnTestRunListener testRunListener;
    final Long variantId;
    final boolean firstRun;
    final ExperimentManager3 outer;

    TestRunNotifier(ExperimentManager3 outer, Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Long variantId, boolean firstRun) {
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
