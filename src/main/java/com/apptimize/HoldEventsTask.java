package com.apptimize;

/** From now on, events are held until the experiments are known ({@link EventQueue#dropEvents}). */
class HoldEventsTask extends SdkTask {
    final EventQueue queue;

    HoldEventsTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.holdEvents = true;
    }
}
