package com.apptimize;

class ExperimentsLoadTask extends Task2 {
    final ExperimentManager3 manager;

    ExperimentsLoadTask(ExperimentManager3 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ExperimentManager3.logTag, new ExperimentsLoader(this));
    }
}
