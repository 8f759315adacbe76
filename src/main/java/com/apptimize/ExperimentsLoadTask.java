package com.apptimize;

class ExperimentsLoadTask extends SdkTask {
    final ExperimentEngine manager;

    ExperimentsLoadTask(ExperimentEngine manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ExperimentEngine.logTag, new ExperimentsLoader(this));
    }
}
