package com.apptimize;

class ExperimentRunCallback extends Task2 {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final Experiment variant;
    final boolean firstRun;
    final ApptimizeImpl outer;

    ExperimentRunCallback(ApptimizeImpl outer, Apptimize.OnExperimentRunListener listener, Experiment experiment, boolean firstRun) {
        this.outer = outer;
        this.experimentRunListener = listener;
        this.variant = experiment;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        experimentRunListener.onExperimentRun(variant.getExperimentId(), variant.getVariantId(), firstRun);
    }
}
