/*
 * A task whose run hands the controller's expected activity to the controller's scheduler for
 * dispatch.
 */
package com.apptimize;

class ActivityResumeTask extends SdkTask {
    final ActivityController controller;

    ActivityResumeTask(ActivityController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.scheduler.dispatchActivity(controller.expectedActivity);
    }
}
