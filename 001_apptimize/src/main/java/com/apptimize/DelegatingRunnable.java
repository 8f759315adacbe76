package com.apptimize;

class DelegatingRunnable extends ConfigFlags {
    final Scheduler scheduler;
    final ConfigFlags runnable;

    DelegatingRunnable(Scheduler scheduler, ConfigFlags runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        scheduler.execute(runnable);
    }
}
