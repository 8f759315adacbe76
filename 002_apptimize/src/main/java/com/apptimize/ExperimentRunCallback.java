package com.apptimize;

class ExperimentRunCallback extends Task2 {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final TestVariant variant;
    final boolean firstRun;
    final ExperimentManager3 outer;

    ExperimentRunCallback(ExperimentManager3 outer, Apptimize.OnExperimentRunListener listener, TestVariant experiment, boolean firstRun) {
        this.outer = outer;
        this.experimentRunListener = listener;
        this.variant = experiment;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        experimentRunListener.onExperimentRun(variant.getTestId(), variant.getVariantId(), firstRun);
    }
}
