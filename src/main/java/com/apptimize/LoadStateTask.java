/*
 * Asks the event queue to load its state when the task runs.
 */
package com.apptimize;

class LoadStateTask extends SdkTask {
    final EventQueue queue;

    LoadStateTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.loadState();
    }
}
