package com.apptimize;

/** Launches ModeTask with the mode to switch to. */
final class ModeLauncher extends SdkTask {

    final boolean mode;

    ModeLauncher(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        ThreadRunner.runNow(new ModeTask(this));
    }

}
