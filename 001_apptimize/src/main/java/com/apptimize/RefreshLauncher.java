package com.apptimize;

final class RefreshLauncher extends Task2 {

    @Override
    public void run() {
        ThreadRunner.execute(new RefreshTask(this));
    }

}
