package com.apptimize;

/** What a {@link TaskSubmitter} hands to its executor: runs the submitted task. */
class SubmitTask implements Runnable {
    final TaskSubmitter submitter;
    final SdkTask task;

    SubmitTask(TaskSubmitter submitter, SdkTask task) {
        this.submitter = submitter;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
