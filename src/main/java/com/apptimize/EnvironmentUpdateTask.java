package com.apptimize;

class EnvironmentUpdateTask extends SdkTask {
    final TaskRunner taskRunner;
    final ProcessController controller;

    EnvironmentUpdateTask(ProcessController controller, TaskRunner taskRunner) {
        this.controller = controller;
        this.taskRunner = taskRunner;
    }

    @Override
    public void run() {
        if (this.taskRunner.getManager().isActive()) {
            if (this.controller.uidTracker != null) {
                this.controller.uidTracker.update();
            }
        }
    }
}
