package com.apptimize;

/** What a {@link TaskSubmitter} hands to its executor: runs the submitted task. */
class SubmitTask implements Runnable {
    final TaskSubmitter submitter;
    final Task2 task;

    SubmitTask(TaskSubmitter submitter, Task2 task) {
        this.submitter = submitter;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
