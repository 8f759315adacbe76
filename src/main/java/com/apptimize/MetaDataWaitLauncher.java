package com.apptimize;

/** Launches MetaDataWaitTask: setup waits for the first metadata as long as the options allow. */
final class MetaDataWaitLauncher extends SdkTask {

    final ApptimizeOptions options;
    /** Built where setup was called, so the warning points there. */
    final Exception reason;

    MetaDataWaitLauncher(ApptimizeOptions options, Exception reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        ThreadRunner.runNow(new MetaDataWaitTask(this));
    }

}
