/*
 * Task that, when run, calls refresh on the owner of the given InitTask.
 */
package com.apptimize;

class InitRefreshTask extends SdkTask {
    final InitTask initTask;

    InitRefreshTask(InitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void run() {
        this.initTask.owner.refresh();
    }
}
