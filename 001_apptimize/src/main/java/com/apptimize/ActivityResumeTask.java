package com.apptimize;

class ActivityResumeTask extends Task2 {
    final ActivityController controller;

    ActivityResumeTask(ActivityController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.scheduler.dispatchActivity(controller.expectedActivity);
    }
}
