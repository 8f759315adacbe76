package com.apptimize;

/** From now on, events are held until the experiments are known ({@link EventQueue#dropEvents}). */
class FlushRequestTask extends SdkTask {
    final EventQueue queue;

    FlushRequestTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.holdEvents = true;
    }
}
