package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Holds the pipeline's thread until the latch is counted down (resume). */
class AwaitFlushTask extends SdkTask {
    final EventQueue queue;
    final CountDownLatch latch;

    AwaitFlushTask(EventQueue queue, CountDownLatch latch) {
        this.queue = queue;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
