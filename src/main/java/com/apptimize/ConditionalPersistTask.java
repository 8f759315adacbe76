/*
 * Task that flushes the pending queue only while the task runner's manager reports it is enabled;
 * otherwise the run does nothing and the queue is left untouched.
 */
package com.apptimize;

class ConditionalPersistTask extends SdkTask {
    ConditionalPersistTask(TaskRunner taskRunner, PendingQueue queue) {
        this.taskRunner = taskRunner;
        this.queue = queue;
    }

    @Override
    public void run() {
        if(taskRunner.getManager().isEnabled()) {
            queue.flush();
        }

    }

    final TaskRunner taskRunner;
    final PendingQueue queue;
}
