package com.apptimize;

class ThreadTrackingDispatch extends ConfigFlags {
    final Scheduler scheduler;
    final ConfigFlags runnable;

    ThreadTrackingDispatch(Scheduler scheduler, ConfigFlags runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(Scheduler.TAG, new ThreadTrackingRunnable(this));
    }
}
