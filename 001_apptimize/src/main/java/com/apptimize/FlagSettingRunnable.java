package com.apptimize;

class FlagSettingRunnable extends Task2 {
    final Scheduler2 manager;

    FlagSettingRunnable(Scheduler2 manager) {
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
