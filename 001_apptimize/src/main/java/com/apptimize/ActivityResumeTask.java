package com.apptimize;

class ActivityResumeTask extends AppTask {
    final ActivityController controller;

    ActivityResumeTask(ActivityController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.scheduler.resumeActivity(controller.expectedActivity);
    }
}
