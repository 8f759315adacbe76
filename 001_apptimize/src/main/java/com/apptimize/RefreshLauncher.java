package com.apptimize;

final class RefreshLauncher extends AppTask {

    @Override
    public void run() {
        ThreadRunner.execute(new RefreshTask(this));
    }

}
