package com.apptimize;

class TestRunNotifier extends Task2 {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final Apptimize.OnTestRunListener testRunListener;
    final Long variantId;
    final boolean firstRun;
    final ExperimentManager3 outer;

    TestRunNotifier(ExperimentManager3 outer, Apptimize.OnExperimentRunListener listener1, Apptimize.OnTestRunListener listener2, Long variantId, boolean firstRun) {
        this.outer = outer;
        this.experimentRunListener = listener1;
        this.testRunListener = listener2;
        this.variantId = variantId;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        outer.notifyRunListeners(experimentRunListener, testRunListener, variantId, firstRun);
    }
}
