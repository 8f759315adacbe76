package com.apptimize;

class FlagSettingRunnable extends SdkTask {
    final ScheduledTask manager;

    FlagSettingRunnable(ScheduledTask manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager.lock) {
            manager.started = true;
        }

        manager.task.run();
    }
}
