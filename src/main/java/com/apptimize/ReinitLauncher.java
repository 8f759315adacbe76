package com.apptimize;

/** Launches ReinitTask: clears the caches and the session, and sets it up again if asked. */
final class ReinitLauncher extends SdkTask {

    final boolean setupAgain;

    ReinitLauncher(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        ThreadRunner.runNow(new ReinitTask(this));
    }

}
