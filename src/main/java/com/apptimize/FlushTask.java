/*
 * Task that signals completion by calling the stored callback's onDone when run.
 */
package com.apptimize;

class FlushTask extends SdkTask {
    FlushTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onDone();
    }

    final Callback callback;
}
