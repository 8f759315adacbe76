/*
 * Runs the wrapper's inner runnable on the current thread, reading the field when run is called
 * and not when the task is built.
 */
package com.apptimize;

class RunnableDelegate extends SdkTask {
    final RunnableWrapper wrapper;

    RunnableDelegate(RunnableWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.runnable.run();

    }

}
