package com.apptimize;

class EnvironmentUpdateTask extends SdkTask {
    final TaskRunner env;
    final ProcessController controller;

    EnvironmentUpdateTask(ProcessController controller, TaskRunner env) {
        this.controller = controller;
        this.env = env;
    }

    @Override
    public void run() {
        if (this.env.getManager().isActive()) {
            if (this.controller.session != null) {
                this.controller.session.update();
            }
        }
    }
}
