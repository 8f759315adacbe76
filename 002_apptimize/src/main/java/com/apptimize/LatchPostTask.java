package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchPostTask extends Task2 {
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
