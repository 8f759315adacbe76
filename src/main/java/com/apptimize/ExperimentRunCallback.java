/*
 * Task that calls the listener's onExperimentRun with the stored variant's test id, its variant id
 * and the firstRun flag, so the notification can run later on whichever thread runs the task.
 */
package com.apptimize;

class ExperimentRunCallback extends SdkTask {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final TestVariant variant;
    final boolean firstRun;
    final ExperimentEngine outer;

    ExperimentRunCallback(ExperimentEngine outer, Apptimize.OnExperimentRunListener listener, TestVariant variant, boolean firstRun) {
        this.outer = outer;
        this.experimentRunListener = listener;
        this.variant = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        experimentRunListener.onExperimentRun(variant.getTestId(), variant.getVariantId(), firstRun);
    }
}
