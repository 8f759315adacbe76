/*
 * An SdkTask that, when run, hands one event record and its flush type to the queue's handleEvent.
 */
package com.apptimize;

class EnqueueEventTask extends SdkTask {
    final EventQueue queue;
    final EventRecord<?, ?> record;
    final FlushType flushType;

    EnqueueEventTask(EventQueue queue, EventRecord<?, ?> record, FlushType flushType) {
        this.queue = queue;
        this.record = record;
        this.flushType = flushType;
    }

    @Override
    public void run() {
        queue.handleEvent(record, flushType);
    }
}
