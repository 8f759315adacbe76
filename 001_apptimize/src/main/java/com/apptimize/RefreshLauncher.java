package com.apptimize;

final class RefreshLauncher extends Task2 {

    @Override
    public void run() {
        ThreadRunner.runNow(new RefreshTask(this));
    }

}
