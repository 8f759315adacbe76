package com.apptimize;

class EnvironmentUpdateTask extends Task2 {
    final SdkConfig env;
    final ProcessController controller;

    EnvironmentUpdateTask(ProcessController controller, SdkConfig env) {
        this.controller = controller;
        this.env = env;
    }

    @Override
    public void run() {
        if (this.env.getSettings().isActive()) {
            if (this.controller.session != null) {
                this.controller.session.update();
            }
        }
    }
}
