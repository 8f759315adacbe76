package com.apptimize;

class InitRefreshTask extends Task2 {
    final InitTask initTask;

    InitRefreshTask(InitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void run() {
        this.initTask.owner.refresh();
    }
}
