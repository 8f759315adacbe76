package com.apptimize;

class RefreshTask extends Task2 {
    final InitTask initTask;

    RefreshTask(InitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void run() {
        this.initTask.owner.refresh();
    }
}
