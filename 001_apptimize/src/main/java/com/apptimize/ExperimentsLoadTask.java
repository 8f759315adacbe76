package com.apptimize;

class ExperimentsLoadTask extends ConfigFlags {
    final ExperimentManager3 manager;

    ExperimentsLoadTask(ExperimentManager3 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(ExperimentManager3.logTag, new ExperimentsLoader(this));
    }
}
