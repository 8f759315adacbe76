/*
 * Counts down the given latch when run, releasing any thread waiting on it once the count reaches
 * zero.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchPostTask extends SdkTask {
    final EventQueue queue;
    final CountDownLatch latch;

    LatchPostTask(EventQueue queue, CountDownLatch latch) {
        this.queue = queue;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
